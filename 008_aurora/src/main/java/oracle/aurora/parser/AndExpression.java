/*
 * Three-valued AND over two boolean subexpressions, using the TRUE, FALSE and UNKNOWN codes from
 * BooleanExpression, and rendered with the context's and-sign.
 */
package oracle.aurora.parser;

/**
 * And expression for booleans.
 */
public class AndExpression implements BooleanExpression {
    private BooleanExpression left, right;
    
    public AndExpression(BooleanExpression left, BooleanExpression right) {
        this.left = left;
        this.right = right;
    }
    
    public int evaluate(ExpressionContext c) {
        // Both sides are always evaluated; there is no short-circuit when the left is FALSE.
        int l = left.evaluate(c);
        int r = right.evaluate(c);
        
        // UNKNOWN on either side wins even against FALSE, so FALSE and UNKNOWN gives UNKNOWN.
        if (l == UNKNOWN || r == UNKNOWN) {
            return UNKNOWN;
        }
        
        if (l == TRUE && r == TRUE) {
            return TRUE;
        }
        
        return FALSE;
    }
    
  
    public void write(StringBuffer buf, ExpressionContext c, Expression e) {
        buf.append('(');
        left.write(buf, c, this);
        // The sign is appended exactly as the context returns it, so any spacing around it must
        // come from the context.
        buf.append(c.getAndSign());
        right.write(buf, c, this);
        buf.append(')');
    }
}
