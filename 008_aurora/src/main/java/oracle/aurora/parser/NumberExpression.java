package oracle.aurora.parser;

/**
 * Describes numerical expression.
 */
public interface NumberExpression extends Expression {
  /**
   * The comparison expressions turn a NumberFormatException from this method into UNKNOWN.
   */
  public double evaluate(ExpressionContext context);
}
