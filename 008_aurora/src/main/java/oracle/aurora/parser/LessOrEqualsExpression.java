package oracle.aurora.parser;

/**
 * Expression for 'is less or equals' operator.
 */
public class LessOrEqualsExpression implements BooleanExpression {
  private NumberExpression left;
  private NumberExpression right;

  public LessOrEqualsExpression(NumberExpression left, NumberExpression right) {
    this.left = left;
    this.right = right;
  }

  /**
   * Returns TRUE when left <= right and FALSE otherwise. NaN on either side gives FALSE. If either
   * operand throws NumberFormatException, the result is UNKNOWN.
   */
  public int evaluate(ExpressionContext context) {
    try {
      return (left.evaluate(context) <= right.evaluate(context))?TRUE:FALSE;
    } catch (NumberFormatException e) {
      return UNKNOWN;
    }
  }

  public void write(StringBuffer buffer, ExpressionContext context,
                    Expression parent) {
    buffer.append('(');
    left.write(buffer, context, this);
    buffer.append(' ');
    buffer.append(context.getLessOrEqualsSign());
    buffer.append(' ');
    right.write(buffer, context, this);
    buffer.append(')');
  }
}
