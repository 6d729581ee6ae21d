package oracle.aurora.parser;

/**
 * Describes numerical expression.
 */
public interface NumberExpression extends Expression {
  /**
   * The comparison expressions turn a NumberFormatException from this method into result 2.
   */
  public double evaluate(ExpressionContext context);
}
