/*
 * Chooses the equality node by operand kind, trying numbers, then booleans, then strings, and
 * yields NumberEqualsExpression, BooleanEqualsExpression or StringEqualsExpression.
 * ExpressionParser registers it under "==" in the default table and under "=" in the SQL-style
 * table.
 */
package oracle.aurora.parser;

/**
 * Equal comparision for number, boolean and string expressions.
 * 
 */
public class EqualsExpressionType implements ExpressionType {
    
    private String token;
    
    public EqualsExpressionType(String token) {
        this.token = token;
    }
    
    public boolean implies(String s) {
        return s.equals(token);
    }
    
    public Expression parse(ExpressionParser parser, String token, Expression left, Expression right) throws CompilationException {
        if (left instanceof NumberExpression && right instanceof NumberExpression) {
            return new NumberEqualsExpression((NumberExpression)left, (NumberExpression)right);
        } else if (left instanceof BooleanExpression && right instanceof BooleanExpression) {
            return new BooleanEqualsExpression((BooleanExpression)left, (BooleanExpression)right);
        } else if (left instanceof StringExpression && right instanceof StringExpression) {
            return new StringEqualsExpression((StringExpression)left, (StringExpression)right);
        }
        
        // Mixed kinds, such as a number compared with a string, end here.
        throw new CompilationException("Can only compare number <-> number, boolean <-> boolean or string <-> string");
    }
}
