/*
 * Turns an exact token into an AssignmentExpression by casting the parsed left side to Settable
 * and the right side to NumberExpression; operands of other kinds surface here as
 * ClassCastException, not CompilationException.
 */
package oracle.aurora.parser;

public class AssignmentExpressionType implements ExpressionType {
    
    private String token;
    
    public AssignmentExpressionType(String token) {
        this.token = token;
    }
    
    public boolean implies(String s) {
        return s.equals(token);
    }
    
    public Expression parse(ExpressionParser parser, String token, Expression left, Expression right) throws CompilationException {
        return new AssignmentExpression((Settable)left, (NumberExpression)right);
    }
}
