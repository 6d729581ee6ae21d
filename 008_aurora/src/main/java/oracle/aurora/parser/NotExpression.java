package oracle.aurora.parser;

/**
 * Expression to implement 'not' operation.
 */
public class NotExpression implements BooleanExpression {
  private BooleanExpression expression;

  public NotExpression(BooleanExpression expression) {
    this.expression = expression;
  }

  /**
   * Swaps FALSE and TRUE. UNKNOWN, or any other value from the operand, comes back as UNKNOWN.
   */
  public int evaluate(ExpressionContext context) {
    int value = expression.evaluate(context);
    if (value == FALSE) {
      return TRUE;
    } else if (value == TRUE) {
      return FALSE;
    } else {
      return UNKNOWN;
    }
  }

  public void write(StringBuffer buffer, ExpressionContext context,
                          Expression parent) {
    context.writeNotExpression(buffer, this, expression, parent);
  }
}
