/*
 * Leaf holding a fixed boolean code; evaluate ignores the context, and write prints the context's
 * name for the code, for example TRUE in DefaultExpressionContext.
 */
package oracle.aurora.parser;

/**
 * Constant boolean value.
 *
 */
public class ConstantBooleanExpression implements BooleanExpression {
    private int value;
    
    public ConstantBooleanExpression(int value) {
        this.value = value;
    }
    
    public int evaluate(ExpressionContext c) {
        return value;
    }
    
    public void write(StringBuffer buf, ExpressionContext c, Expression e) {
        buf.append(c.getBooleanName(value));
    }
}
