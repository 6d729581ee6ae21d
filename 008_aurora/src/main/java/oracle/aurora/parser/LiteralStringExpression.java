/*
 * Holds a fixed string that evaluates to itself whatever the context, while the context decides
 * how the literal is written out.
 */
package oracle.aurora.parser;

/**
 * Expression to contain string literal.
 */
public class LiteralStringExpression implements StringExpression {
  private String value;

  public LiteralStringExpression(String value) {
    this.value = value;
  }

  public String evaluateString(ExpressionContext context) {
    return value;
  }

  public void write(StringBuffer buffer, ExpressionContext context,
                    Expression parent) {
    // The node itself is passed along so the context can tell which expression it is writing.
    context.writeStringLiteral(buffer, value, this);
  }
}
