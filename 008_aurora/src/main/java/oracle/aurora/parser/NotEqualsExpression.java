package oracle.aurora.parser;

/**
 * Expression for 'is not equals' operator.
 */
public class NotEqualsExpression implements BooleanExpression {
  private NumberExpression left;
  private NumberExpression right;

  public NotEqualsExpression(NumberExpression left, NumberExpression right) {
    this.left = left;
    this.right = right;
  }

  /**
   * Inverse of exact double equality, so NaN against anything, even NaN, gives TRUE. A
   * NumberFormatException gives UNKNOWN.
   */
  public int evaluate(ExpressionContext context) {
    try {
      return (left.evaluate(context) == right.evaluate(context))?FALSE:TRUE;
    } catch (NumberFormatException e) {
      return UNKNOWN;
    }
  }

  public void write(StringBuffer buffer, ExpressionContext context,
                    Expression parent) {
    context.writeNotEquals(buffer, left, right, this, parent);
  }
}
