/*
 * Multiplies two number subexpressions, evaluating left before right, and writes them joined by an
 * asterisk.
 */
package oracle.aurora.parser;

/**
 * Expression to represent multiplication operation.
 */
public class MultiplicationExpression implements NumberExpression {
  private NumberExpression left;
  private NumberExpression right;

  public MultiplicationExpression(NumberExpression left, NumberExpression right) {
    this.left = left;
    this.right = right;
  }

  public double evaluate(ExpressionContext context) {
    // The double product follows IEEE rules, so 1e200 * 1e200 gives Infinity and 0 * Infinity
    // gives NaN, with no exception.
    return left.evaluate(context)*right.evaluate(context);
  }

  public void write(StringBuffer buffer, ExpressionContext context,
                    Expression parent) {
    // No parentheses are added here, so any grouping in the written text comes only from children
    // that wrap themselves.
    left.write(buffer, context, this);
    buffer.append(" * ");
    right.write(buffer, context, this);
  }
}
