package oracle.aurora.parser;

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
    
    public Expression parse(ExpressionParser parser, String command, Expression left, Expression right) throws CompilationException {
        return null;
    }
}
