package oracle.aurora.parser;

/**
 * An expression representing 'is greater or equals' operation.
 */
public class MoreOrEqualsExpression implements BooleanExpression {
  private NumberExpression left;
  private NumberExpression right;

  public MoreOrEqualsExpression(NumberExpression left, NumberExpression right) {
    this.left = left;
    this.right = right;
  }

  /**
   * Returns TRUE when left >= right and FALSE otherwise. NaN on either side gives FALSE. If either
   * operand throws NumberFormatException, the result is UNKNOWN instead.
   */
  public int evaluate(ExpressionContext context) {
    try {
      return (left.evaluate(context) >= right.evaluate(context))?TRUE:FALSE;
    } catch (NumberFormatException e) {
      return UNKNOWN;
    }
  }

  public void write(StringBuffer buffer, ExpressionContext context,
                    Expression parent) {
    buffer.append('(');
    left.write(buffer, context, this);
    buffer.append(' ');
    buffer.append(context.getMoreOrEqualsSign());
    buffer.append(' ');
    right.write(buffer, context, this);
    buffer.append(')');
  }
}
