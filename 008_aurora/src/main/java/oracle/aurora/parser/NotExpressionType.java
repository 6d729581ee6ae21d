/*
 * Builds a prefix negation node from one exact token. The operand sits on the right, and the left
 * must be the absent-argument placeholder.
 */
package oracle.aurora.parser;

/**
 * Expression type for 'not' operation.
 */
 public class NotExpressionType implements ExpressionType {
  private String token;

  public NotExpressionType(String token) {
    this.token = token;
  }

  public boolean implies(String token) {
    return token.equals(this.token);
  }

  public Expression parse(ExpressionParser parser, String token,
                          Expression left, Expression right)
                          throws CompilationException {
    // If the left side is anything other than a VoidExpression, or the right side is a number or
    // string expression, the result is a CompilationException instead of a node.
    if ((left instanceof VoidExpression) && (right instanceof BooleanExpression)) {
      return new NotExpression((BooleanExpression) right);
    } else {
      throw new CompilationException("Invalid expression operators");
    }
  }
}
