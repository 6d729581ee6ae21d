/*
 * Root of all expression nodes; composite nodes pass themselves as the last argument of write.
 */
package oracle.aurora.parser;

/**
 * Base for expressions.
 */
public interface Expression {

    public void write(StringBuffer buf, ExpressionContext c, Expression e);
}
