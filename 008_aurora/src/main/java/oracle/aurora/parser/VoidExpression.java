package oracle.aurora.parser;

/**
 * Expression to represent an absent argument.
 */
public class VoidExpression implements Expression {
  /**
   * Writes nothing, since an absent argument has no text.
   */
  public void write(StringBuffer buffer, ExpressionContext context,
                    Expression parent) {
  }

  public String toString() {
    return "[void]";
  }
}
