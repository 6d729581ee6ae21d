package oracle.aurora.parser;

/**
 * Expression for 'is equals' operator.
 */
public class NumberEqualsExpression implements BooleanExpression {
  private NumberExpression left;
  private NumberExpression right;

  public NumberEqualsExpression(NumberExpression left, NumberExpression right) {
    this.left = left;
    this.right = right;
  }

  /**
   * Exact double comparison: 0.1 + 0.2 against 0.3 gives FALSE, and -0.0 against 0.0 gives TRUE.
   * A NumberFormatException gives UNKNOWN.
   */
  public int evaluate(ExpressionContext context) {
    try {
      return (left.evaluate(context) == right.evaluate(context))?TRUE:FALSE;
    } catch (NumberFormatException e) {
      return UNKNOWN;
    }
  }

  public void write(StringBuffer buffer, ExpressionContext context,
                    Expression parent) {
    buffer.append('(');
    left.write(buffer, context, this);
    buffer.append(' ');
    buffer.append(context.getBooleanEqualsSign());
    buffer.append(' ');
    right.write(buffer, context, this);
    buffer.append(')');
  }
}
