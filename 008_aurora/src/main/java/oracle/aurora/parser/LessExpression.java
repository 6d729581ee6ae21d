/*
 * Strict numeric less-than: evaluate yields TRUE when left < right, FALSE otherwise, and UNKNOWN
 * if evaluating either side throws NumberFormatException, as
 * DefaultExpressionContext.getDoubleParameter does for non-numeric text; write renders "(a < b)"
 * with the context's less sign.
 */
package oracle.aurora.parser;

public class LessExpression implements BooleanExpression {
    private NumberExpression left, right;
    
    public LessExpression(NumberExpression left, NumberExpression right) {
        this.left = left;
        this.right = right;
    }
    
    public int evaluate(ExpressionContext c) {
        try {
            double l = left.evaluate(c);
            double r = right.evaluate(c);
            
            // Equal values give FALSE, so 3 < 3 is FALSE.
            if (l < r) {
                return TRUE;
            }
            
            return FALSE;
        } catch (NumberFormatException exc) {
            return UNKNOWN;
        }
    }
    
    
    public void write(StringBuffer buf, ExpressionContext c, Expression e) {
        buf.append('(');
        left.write(buf, c, this);
        buf.append(' ');
        buf.append(c.getLessSign());
        buf.append(' ');
        right.write(buf, c, this);
        buf.append(')');
    }
}
