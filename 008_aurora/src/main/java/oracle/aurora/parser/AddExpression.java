/*
 * Numeric sum node built by AddExpressionType: evaluate adds the two operand values, and write
 * renders "(left + right)", passing this node to each operand as the enclosing expression.
 */
package oracle.aurora.parser;

/**
 * Add expression that operates on doubles.
 */
public class AddExpression implements NumberExpression {
    private NumberExpression left, right;
    
    public AddExpression(NumberExpression left, NumberExpression right) {
        this.left   = left;
        this.right = right;
    }
    
    public double evaluate(ExpressionContext c) {
        // The left operand is evaluated before the right, which matters when an operand assigns a
        // parameter.
        return left.evaluate(c) + right.evaluate(c);
    }
    
   
    public void write(StringBuffer buf, ExpressionContext c, Expression e) {
        buf.append('(');
        left.write(buf, c, this);
        buf.append(" + ");
        right.write(buf, c, this);
        buf.append(')');
    }
}
