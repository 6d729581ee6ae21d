/*
 * Recognises a boolean keyword and yields a ConstantBooleanExpression carrying the stored code;
 * ExpressionParser registers "true" and "false" this way.
 */
package oracle.aurora.parser;

/**
 * A constant boolean value. Can be TRUE,FALSE and UNKNOWN.
 */
public class ConstantBooleanExpressionType implements ExpressionType {
    private String token;
    private boolean lenient;
    private int value;
    
    public ConstantBooleanExpressionType(String token, boolean lenient, int value) {
        this.token = token;
        this.lenient = lenient;
        this.value = value;
    }
    
    public boolean implies(String string) {
        // With lenient set, "TRUE" and "True" also match "true"; otherwise the match is exact.
        if (lenient) {
            return string.equalsIgnoreCase(token);
        } else {
            return string.equals(token);
        }
    }
    
    public Expression parse(ExpressionParser parser, String token, Expression left, Expression right) throws CompilationException {
        // Operands on either side are ignored, unlike in ConstantNumberExpressionType.
        return new ConstantBooleanExpression(value);
    }
}
