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
   * Swaps 0 and 1. A 2, or any other value from the operand, comes back as 2.
   */
  public int evaluate(ExpressionContext context) {
    int value = expression.evaluate(context);
    if (value == 0) {
      return 1;
    } else if (value == 1) {
      return 0;
    } else {
      return 2;
    }
  }

  public void write(StringBuffer buffer, ExpressionContext context,
                          Expression parent) {
    context.writeNotExpression(buffer, this, expression, parent);
  }
}
