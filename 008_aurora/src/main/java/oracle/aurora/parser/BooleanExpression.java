/*
 * Result codes for three-valued logic, which boolean expressions return from evaluate instead of a
 * Java boolean.
 */
package oracle.aurora.parser;

/**
 * Boolean expression.
 */
public interface BooleanExpression extends Expression {
    public final static int FALSE = 0;
    public final static int TRUE = 1;
    public final static int UNKNOWN = 2;
    
    public int evaluate(ExpressionContext c);
}
