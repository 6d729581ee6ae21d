package oracle.aurora.parser;

/**
 * Describes string expression.
 */
public interface StringExpression extends Expression {
  /**
   * May return null, in which case StringEqualsExpression yields UNKNOWN.
   */
  public String evaluateString(ExpressionContext context);
}
