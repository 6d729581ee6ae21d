/*
 * Matches one exact operator token and builds a SubtractExpression. The inherited parse casts both
 * operands to numbers before this number-typed parse runs.
 */
package oracle.aurora.parser;

/**
 * Expression type for non-symmetric subtraction operation.
 */
public class SubtractExpressionType extends NumberExpressionType {
  private String token;

  public SubtractExpressionType(String token) {
    this.token = token;
  }

  public boolean implies(String token) {
    // The argument must equal the stored token exactly, including letter case and spacing.
    return token.equals(this.token);
  }

  public Expression parse(ExpressionParser parser, String token,
                          NumberExpression left, NumberExpression right)
                          throws CompilationException {
    return new SubtractExpression(left, right);
  }
}
