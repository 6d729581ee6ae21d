/*
 * Recognizes a token quoted with matching double or single quotes and turns it into a
 * LiteralStringExpression holding the text between the quotes.
 */
package oracle.aurora.parser;

/**
 * Expression type for string literal expressions.
 */
public class LiteralStringExpressionType implements ExpressionType {
  public boolean implies(String token) {
    // A token of just one quote character both starts and ends with that quote, so it is accepted
    // here and rejected by the length check in parse.
    return (token.startsWith("\"") && token.endsWith("\""))
            || (token.startsWith("'") && token.endsWith("'"));
  }

  public Expression parse(ExpressionParser parser, String token,
                          Expression left, Expression right)
                          throws CompilationException {
    if (token.length() < 2)
      throw new CompilationException("Unterminated literal");
    // For the token 'abc', substring(1, 4) keeps abc.
    return new LiteralStringExpression(token.substring(1, token.length() - 1));
  }
}
