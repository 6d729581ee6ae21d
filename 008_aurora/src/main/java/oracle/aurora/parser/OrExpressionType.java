/*
 * Matches one exact token and builds an OrExpression from operands that the boolean-typed parse
 * already receives as BooleanExpression.
 */
package oracle.aurora.parser;

/**
 * Expression type for 'or' boolean operation.
 */
 public class OrExpressionType extends BooleanExpressionType {
  private String token;

  public OrExpressionType(String token) {
    this.token = token;
  }

  public boolean implies(String token) {
    // Comparison is exact and case-sensitive, and a null argument throws NullPointerException.
    return token.equals(this.token);
  }

  public Expression parse(ExpressionParser parser, String token,
                          BooleanExpression left, BooleanExpression right)
                          throws CompilationException {
    return new OrExpression(left, right);
  }
}
