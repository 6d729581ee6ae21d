package oracle.aurora.parser;

/**
 * Expression type which injects parameter expression for any unknown token.
 */
public class ParameterExpressionType implements ExpressionType {
  /**
   * Accepts every token, so it can only serve as a fallback consulted after all other types.
   */
  public boolean implies(String token) {
    return true;
  }

  public Expression parse(ExpressionParser parser, String token,
                          Expression left, Expression right)
                          throws CompilationException {
    return new ParameterExpression(token);
  }
}
