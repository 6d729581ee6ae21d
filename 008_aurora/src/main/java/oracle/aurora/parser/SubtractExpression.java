/*
 * Subtracts the right number from the left, so operand order matters. The output is always wrapped
 * in parentheses.
 */
package oracle.aurora.parser;

/**
 * Expression to implement non-symmetric subtraction operation.
 */
public class SubtractExpression implements NumberExpression {
  private NumberExpression left;
  private NumberExpression right;

  public SubtractExpression(NumberExpression left, NumberExpression right) {
    this.left = left;
    this.right = right;
  }

  public double evaluate(ExpressionContext context) {
    // Operand order matters here, so 5 - 3 gives 2 while 3 - 5 gives -2.
    return left.evaluate(context) - right.evaluate(context);
  }

  public void write(StringBuffer buffer, ExpressionContext context,
                    Expression parent) {
    // The parentheses keep grouping in the written text, so a - (b - c) is not written as a - b -
    // c.
    buffer.append('(');
    left.write(buffer, context, this);
    buffer.append(" - ");
    right.write(buffer, context, this);
    buffer.append(')');
  }
}
