/*
 * Recognizes a token wrapped in configured start and end markers, strips the markers and parses
 * the inner text recursively. The neighbouring operands are ignored.
 */
package oracle.aurora.parser;

/**
 * Expression type for sub-expressions (like "(...)").
 */
public class SubExpressionType implements ExpressionType {
  private String start;
  private String end;

  public SubExpressionType(String start, String end) {
    this.start = start;
    this.end = end;
  }

  public boolean implies(String token) {
    return token.startsWith(start) && token.endsWith(end);
  }

  public Expression parse(ExpressionParser parser, String token,
                          Expression left, Expression right)
                          throws CompilationException {
    // With start ( and end ), the token (a+b) is parsed as a+b and () is parsed as an empty
    // string. A token shorter than both markers together, such as a lone | when both markers are
    // |, throws StringIndexOutOfBoundsException.
    return parser.parse(token.substring(start.length(),
                         token.length() - end.length()));
  }
}
