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
   * Both sides are always evaluated, with no short-circuit. UNKNOWN on either side wins over TRUE,
   * so TRUE or UNKNOWN gives UNKNOWN.
   */
  public int evaluate(ExpressionContext context) {
    int leftValue = left.evaluate(context);
    int rightValue = right.evaluate(context);
    if ((leftValue == UNKNOWN) || (rightValue == UNKNOWN)) {
      return UNKNOWN;
    } else if ((leftValue == TRUE) || (rightValue == TRUE)) {
      return TRUE;
    } else {
      return FALSE;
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
