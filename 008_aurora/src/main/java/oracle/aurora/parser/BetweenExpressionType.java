package oracle.aurora.parser;

import java.util.List;

public class BetweenExpressionType implements ExpressionType {
    
    protected String name;
    
    public BetweenExpressionType(String name) {
        this.name = name.toLowerCase();
    }
    
    /**
     * Case-insensitive prefix match: with name "between", any part starting "BETWEEN" or "between"
     * matches.
     */
    public boolean implies(String name) {
        name = name.toLowerCase();
        return name.startsWith(this.name);
    }
    
    /**
     * command is the whole clause as one part, e.g. "BETWEEN 1 AND 5": its bounds are the second and
     * fourth words. Nothing may follow the clause on its right.
     */
    public Expression parse(ExpressionParser parser, String command, Expression left, Expression right) throws CompilationException {
        List words = new ExpressionParser().parseParts(command);
        if (words.size() != 4 || !"AND".equalsIgnoreCase((String)words.get(2)) || !(right instanceof VoidExpression)) {
            throw new CompilationException("Syntax error in BETWEEN statement");
        }
        try {
            return new BetweenExpression((NumberExpression)left,
                                         (NumberExpression)parser.parse(words.subList(1, 2)),
                                         (NumberExpression)parser.parse(words.subList(3, 4)));
        } catch (ClassCastException e) {
            throw new CompilationException("Invalid operator arguments");
        }
    }
}
