/*
 * Base for boolean operator types: the generic parse casts both parsed operands to
 * BooleanExpression and forwards them to the subclass's typed parse, reporting an operand of any
 * other kind as a CompilationException.
 */
package oracle.aurora.parser;

/**
 * General base class for boolean expressions.
 * 
 */
public abstract class BooleanExpressionType implements ExpressionType {
    public Expression parse(ExpressionParser parser, String command, Expression left, Expression right) throws CompilationException {
        try {
            return parse(parser, command, (BooleanExpression)left, (BooleanExpression)right);
        } catch (ClassCastException e) {
            throw new CompilationException("Invalid operator arguments");
        }
    }
    
    public abstract Expression parse(ExpressionParser parser, String command, BooleanExpression left, BooleanExpression right) throws CompilationException;
}
