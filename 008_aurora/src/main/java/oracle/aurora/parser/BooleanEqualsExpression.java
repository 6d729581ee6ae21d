/*
 * Equality of two boolean subexpressions, decided by comparing their raw result codes, so UNKNOWN
 * equals UNKNOWN and the result is only ever TRUE or FALSE.
 */
package oracle.aurora.parser;

/**
 * Checks equality for booleans.
 */
public class BooleanEqualsExpression implements BooleanExpression {
    private BooleanExpression left, right;
    
    public BooleanEqualsExpression(BooleanExpression left, BooleanExpression right) {
        this.left = left;
        this.right = right;
    }
    
    public int evaluate(ExpressionContext c) {
        int l = left.evaluate(c);
        int r = right.evaluate(c);
        
        // Example: TRUE against UNKNOWN compares 1 with 2 and yields FALSE, while UNKNOWN against
        // UNKNOWN yields TRUE.
        if (l == r) {
            return TRUE;
        }
        
        return FALSE;
    }
    
    
    public void write(StringBuffer buf, ExpressionContext c, Expression e) {
        buf.append('(');
        left.write(buf, c, this);
        buf.append(c.getBooleanEqualsSign());
        right.write(buf, c, this);
        buf.append(')');
    }
}
