/*
 * Numeric literal leaf; evaluate returns the stored value whatever the context holds.
 */
package oracle.aurora.parser;

/**
 * Constant number.
 */
public class ConstantNumberExpression implements NumberExpression {
    private double value;
    
    public ConstantNumberExpression(double value) {
        this.value = value;
    }
    
    public double evaluate(ExpressionContext c) {
        return value;
    }
    
    
    public void write(StringBuffer buf, ExpressionContext e, Expression ex) {
        // Whole values print without a fraction, so 5.0 prints as 5 and 2.5 as 2.5; values outside
        // int range fail this comparison and print in double form, e.g. 3.0E10.
        if (value == (int)value) {
            buf.append((int)value);
        } else {
            buf.append(value);
        }
    }
}
