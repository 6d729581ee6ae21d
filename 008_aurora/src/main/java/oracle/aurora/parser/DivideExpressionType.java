/*
 * Builds a DivideExpression from an exact token; ExpressionParser scans this type right to left,
 * so "8 / 4 / 2" splits at the last "/" and evaluates (8 / 4) / 2 = 1.
 */
package oracle.aurora.parser;

public class DivideExpressionType extends NumberExpressionType {
    
    private String token;
    
    public DivideExpressionType(String token) {
        this.token = token;
    }
    
    public boolean implies(String s) {
        return s.equals(token);
    }
    
    public Expression parse(ExpressionParser parser, String token, NumberExpression left, NumberExpression right) throws CompilationException {
        return new DivideExpression(left, right);
    }
}
