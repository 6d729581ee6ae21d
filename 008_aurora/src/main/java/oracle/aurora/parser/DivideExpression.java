/*
 * Numeric quotient of two subexpressions; evaluate uses plain double division, so a zero divisor
 * gives Infinity or NaN rather than an exception, e.g. 1/0 is Infinity and 0/0 is NaN.
 */
package oracle.aurora.parser;

public class DivideExpression implements NumberExpression {
    private NumberExpression left, right;
    
    public DivideExpression(NumberExpression left, NumberExpression right) {
        this.left = left;
        this.right = right;
    }
    
    public double evaluate(ExpressionContext c) {
        return left.evaluate(c) / right.evaluate(c);
    }
    
    public void write(StringBuffer buf, ExpressionContext c, Expression exp) {
        
    }
}
