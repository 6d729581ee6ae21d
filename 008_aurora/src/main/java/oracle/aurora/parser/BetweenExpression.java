/*
 * Inclusive range test on numbers built by BetweenExpressionType: evaluate yields TRUE when min <=
 * value <= max, FALSE otherwise, and UNKNOWN when evaluating an operand throws
 * NumberFormatException; write renders "(x between lo and hi)" using the context's and-sign.
 */
package oracle.aurora.parser;

public class BetweenExpression implements BooleanExpression {
    
    private NumberExpression expression, min, max;
    
    public BetweenExpression(NumberExpression expression, NumberExpression min, NumberExpression max) {
        this.expression = expression;
        this.min = min;
        this.max = max;
    }
    
    public int evaluate(ExpressionContext c) {
        
        try {
            double v = expression.evaluate(c);
            
            // Both bounds are inclusive, so 5 between 1 and 5 is TRUE; max is only evaluated when
            // the value is at least min.
            if (v >= min.evaluate(c) && v <= max.evaluate(c)) {
                return TRUE;
            }
            
            return FALSE;
        } catch (NumberFormatException n) {
            return UNKNOWN;
        }
        
    }
    
    
    public void write(StringBuffer buf, ExpressionContext c, Expression e) {
        buf.append('(');
        expression.write(buf, c, this);
        buf.append(" between ");
        min.write(buf, c, this);
        buf.append(' ');
        buf.append(c.getAndSign());
        buf.append(' ');
        max.write(buf, c, this);
        buf.append(')');
    }
}
