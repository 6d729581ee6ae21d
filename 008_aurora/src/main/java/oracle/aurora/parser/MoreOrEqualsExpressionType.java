/*
 * Matches one exact operator token and builds a MoreOrEqualsExpression. The inherited parse casts
 * both operands to NumberExpression before calling the number-typed parse.
 */
package oracle.aurora.parser;

/**
 * Expression type for 'is greater or equals' operator.
 */
 public class MoreOrEqualsExpressionType extends NumberExpressionType {
  private String token;

  public MoreOrEqualsExpressionType(String token) {
    this.token = token;
  }

  public boolean implies(String token) {
    // The argument must equal the stored token exactly, including letter case and spacing.
    return token.equals(this.token);
  }

  public Expression parse(ExpressionParser parser, String token,
                          NumberExpression left, NumberExpression right)
                          throws CompilationException {
    return new MoreOrEqualsExpression(left, right);
  }
}
