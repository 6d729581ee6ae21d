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
   * Exact double comparison: 0.1 + 0.2 against 0.3 gives 0, and -0.0 against 0.0 gives 1. A
   * NumberFormatException gives 2.
   */
  public int evaluate(ExpressionContext context) {
    try {
      return (left.evaluate(context) == right.evaluate(context))?1:0;
    } catch (NumberFormatException e) {
      return 2;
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
