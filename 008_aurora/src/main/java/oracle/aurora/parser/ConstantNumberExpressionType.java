/*
 * Parser entry for numeric literals, recognising any part that Double.parseDouble accepts.
 */
package oracle.aurora.parser;

public class ConstantNumberExpressionType implements ExpressionType {
    
   
    public ConstantNumberExpressionType() {
    }
    
    /**
     * Example: "3.14", "-2" and "+3" match, while "x" does not.
     */
    public boolean implies(String string) {
        try {
            Double.parseDouble(string);
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }
    
    
    public Expression parse(ExpressionParser parser, String token, Expression leftArgs, Expression rightArgs) throws CompilationException {
        // A literal must stand alone: in "3 4" the "3" matches first with [4] on its right, which
        // is not a VoidExpression, so compilation fails.
        if (leftArgs instanceof VoidExpression && rightArgs instanceof VoidExpression) {
            return new ConstantNumberExpression(Double.parseDouble(token));
        } else {
            throw new CompilationException("No args should be passed to a constant (" + leftArgs + ", " + rightArgs + ")");
        }
    }
}
