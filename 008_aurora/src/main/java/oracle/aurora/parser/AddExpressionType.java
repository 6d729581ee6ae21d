/*
 * Parser entry for addition: implies matches only the exact token given at construction, and parse
 * wraps the already parsed number operands in an AddExpression, ignoring the matched token.
 */
package oracle.aurora.parser;

public class AddExpressionType extends NumberExpressionType {
    
    private String token;
    
    public AddExpressionType(String token) {
        this.token = token;
    }
    
    public boolean implies(String s) {
        return s.equals(token);
    }
    
    public Expression parse(ExpressionParser parser, String token, NumberExpression left, NumberExpression right) throws CompilationException {
        return new AddExpression(left, right);
    }
}
