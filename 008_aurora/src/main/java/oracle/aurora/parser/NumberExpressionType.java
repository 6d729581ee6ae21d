/*
 * Base for operators whose two operands must both be numbers. The generic parse casts both
 * operands and hands them to the abstract number-typed parse that each subclass implements.
 */
package oracle.aurora.parser;

/**
 * Superclass for expression types whose operator takes number arguments.
 */
public abstract class NumberExpressionType implements ExpressionType {
  public Expression parse(ExpressionParser parser, String token,
                          Expression leftObject, Expression rightObject)
                          throws CompilationException {
    // A VoidExpression or a boolean-only operand fails the cast and is reported as a
    // CompilationException. A null operand passes the cast unchanged and reaches the subclass.
    try {
      return parse(parser, token,
                  (NumberExpression) leftObject, (NumberExpression) rightObject);
    } catch (ClassCastException e) {
      throw new CompilationException("Invalid operator arguments");
    }

  }

  /**
   * Subclasses build their node here and may assume both operands are already typed as numbers.
   */
  public abstract Expression parse(ExpressionParser parser, String token,
                                   NumberExpression left, NumberExpression right)
                                   throws CompilationException;

}
