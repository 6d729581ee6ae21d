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
   * Returns 1 when left <= right and 0 otherwise. NaN on either side gives 0. If either operand
   * throws NumberFormatException, the result is 2.
   */
  public int evaluate(ExpressionContext context) {
    try {
      return (left.evaluate(context) <= right.evaluate(context))?1:0;
    } catch (NumberFormatException e) {
      return 2;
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
