/*
 * Numeric assignment: evaluate computes the right side, stores it through the Settable left side
 * and returns the stored value, so in "a = b = 3" both a and b receive 3 and the whole expression
 * yields 3.
 */
package oracle.aurora.parser;

/**
 * Assignment for doubles.
 */
public class AssignmentExpression implements NumberExpression {
    private Settable left;
    private NumberExpression right;
    
    public AssignmentExpression(Settable left, NumberExpression right) {
        this.left = left;
        this.right = right;
    }
    
    public double evaluate(ExpressionContext c) {
        double v = right.evaluate(c);
        left.set(c, v);
        return v;
    }
      
    public void write(StringBuffer buf, ExpressionContext c, Expression e) {
        buf.append('(');
        left.write(buf, c, this);
        buf.append(" = ");
        right.write(buf, c, this);
        buf.append(')');
    }
}
