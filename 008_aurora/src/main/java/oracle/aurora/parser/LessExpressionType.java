/*
 * Matches one exact operator token and builds a LessExpression. The inherited parse first casts
 * both operands to numbers, and only then does the number-typed parse below run.
 */
package oracle.aurora.parser;

/**
 * Expression type for 'is less' operator.
 */
 public class LessExpressionType extends NumberExpressionType {
  private String token;

  public LessExpressionType(String token) {
    this.token = token;
  }

  public boolean implies(String token) {
    // Matching is exact and case-sensitive, and a null argument throws NullPointerException.
    return token.equals(this.token);
  }

  public Expression parse(ExpressionParser parser, String token,
                          NumberExpression left, NumberExpression right)
                          throws CompilationException {
    return new LessExpression(left, right);
  }
}
