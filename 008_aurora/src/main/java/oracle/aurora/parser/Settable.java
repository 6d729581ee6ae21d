/*
 * Lets an expression receive a double through the context and write itself out.
 */
package oracle.aurora.parser;

/**
 * Describes settable expression.
 */
public interface Settable {
  void set(ExpressionContext context, double value);
  void write(StringBuffer buffer, ExpressionContext context,
             Expression parent);
}
