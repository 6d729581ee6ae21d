/*
 * Raises the left number to the power of the right. Writing is delegated to the context together
 * with both operands.
 */
package oracle.aurora.parser;

/**
 * Expression for power operation.
 */
public class PowerExpression implements NumberExpression {
  private NumberExpression left;
  private NumberExpression right;

  public PowerExpression(NumberExpression left, NumberExpression right) {
    this.left = left;
    this.right = right;
  }

  public double evaluate(ExpressionContext context) {
    // Math.pow(2, 3) gives 8 and Math.pow(-8, 1.0/3) gives NaN. Any base raised to 0, even NaN,
    // gives 1.
    return Math.pow(left.evaluate(context), right.evaluate(context));
  }

  public void write(StringBuffer buffer, ExpressionContext context,
                          Expression parent) {
    context.writePowerExpression(buffer, left, right, this, parent);
  }
}
