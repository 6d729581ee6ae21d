/*
 * Environment an expression runs and prints in: the parameter getters and setters hold named
 * values for evaluation, the sign and name getters supply the operator text that write methods
 * append, and the write hooks let the context lay out string literals, parameters, not-equals,
 * power and negation nodes entirely. Swapping the context therefore changes the output syntax
 * without touching the tree.
 */
package oracle.aurora.parser;

/**
 * Context for expression.
 */
public interface ExpressionContext {
    
    public String getParameter(String name);
    
    /**
     * DefaultExpressionContext returns 0.0 for a name that was never set.
     */
    public double getDoubleParameter(String name);
    
    public void setParameter(String name, double value);
    
    public void setParameter(String name, String s);
    
    public String getBooleanEqualsSign();
    
    public String getAssignmentEqualsSign();
    
    public String getAndSign();
    
    public String getOrSign();
    
    public String getBooleanName(int value);
    
    public String getLessSign();

    public String getLessOrEqualsSign();
 
    public String getMoreSign();

    public String getMoreOrEqualsSign();
 
    public void writeNotEquals(StringBuffer buf, Expression left, Expression right, NotEqualsExpression n, Expression e);
  
    public void writeStringLiteral(StringBuffer buf, String string, Expression e);
    
    public void writeParameter(StringBuffer buf, String value, Expression e);
    
    public void writePowerExpression(StringBuffer buf, Expression left, Expression right, PowerExpression p, Expression e);
  
    public void writeNotExpression(StringBuffer buf, NotExpression n, Expression e, Expression ex);
}
