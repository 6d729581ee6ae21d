package oracle.aurora.parser;

/**
 * Expression to implement string comparison operation.
 */
public class StringEqualsExpression implements BooleanExpression {
  private StringExpression left;
  private StringExpression right;

  public StringEqualsExpression(StringExpression left, StringExpression right) {
    this.left = left;
    this.right = right;
  }

  /**
   * Both sides are evaluated before the null check. A null on either side gives UNKNOWN. Otherwise
   * a case-sensitive equals gives TRUE or FALSE.
   */
  public int evaluate(ExpressionContext context) {
    String leftValue = left.evaluateString(context);
    String rightValue = right.evaluateString(context);
    if ((leftValue == null) || (rightValue == null)) {
      return UNKNOWN;
    } else {
      if (leftValue.equals(rightValue)) {
        return TRUE;
      } else {
        return FALSE;
      }
    }
  }

  /**
   * Uses the same sign as numeric equality, so output alone does not show which comparison it was.
   */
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
