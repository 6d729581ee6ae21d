/*
 * Matches one exact operator token and builds a PowerExpression. The inherited parse casts both
 * operands to numbers before this number-typed parse runs.
 */
package oracle.aurora.parser;

/**
 * Expression type for power operation.
 */
 public class PowerExpressionType extends NumberExpressionType {
  private String token;

  public PowerExpressionType(String token) {
    this.token = token;
  }

  public boolean implies(String token) {
    // Comparison is exact and case-sensitive, and a null argument throws NullPointerException.
    return token.equals(this.token);
  }

  public Expression parse(ExpressionParser parser, String token,
                          NumberExpression left, NumberExpression right)
                          throws CompilationException {
    return new PowerExpression(left, right);
  }
}
