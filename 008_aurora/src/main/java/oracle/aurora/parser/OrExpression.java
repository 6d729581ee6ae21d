package oracle.aurora.parser;

/**
 * Expression to implement 'or' boolean operation.
 */
public class OrExpression implements BooleanExpression {
  private BooleanExpression left;
  private BooleanExpression right;

  public OrExpression(BooleanExpression left, BooleanExpression right) {
    this.left = left;
    this.right = right;
  }

  /**
   * Both sides are always evaluated, with no short-circuit. A 2 on either side wins over a 1, so 1
   * or 2 gives 2.
   */
  public int evaluate(ExpressionContext context) {
    int leftValue = left.evaluate(context);
    int rightValue = right.evaluate(context);
    if ((leftValue == 2) || (rightValue == 2)) {
      return 2;
    } else if ((leftValue == 1) || (rightValue == 1)) {
      return 1;
    } else {
      return 0;
    }
  }

  public void write(StringBuffer buffer, ExpressionContext context,
                    Expression parent) {
    buffer.append('(');
    left.write(buffer, context, this);
    buffer.append(' ');
    buffer.append(context.getOrSign());
    buffer.append(' ');
    right.write(buffer, context, this);
    buffer.append(')');
  }
}
