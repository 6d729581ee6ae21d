/*
 * Maps an exact, case-sensitive token such as "AND" to an AndExpression; the boolean casts of both
 * operands, and the error for other kinds, happen in BooleanExpressionType before this parse runs.
 */
package oracle.aurora.parser;

/**
 * AND expression for booleans.
 */
public class AndExpressionType extends BooleanExpressionType {
    
    private String token;
    
    public AndExpressionType(String token) {
        this.token = token;
    }
    
    public boolean implies(String s) {
        return s.equals(token);
    }
    
    public Expression parse(ExpressionParser parser, String token, BooleanExpression left, BooleanExpression right) throws CompilationException {
        return new AndExpression(left, right);
    }
}
