package oracle.aurora.parser;

/**
 * This expression type is responsible for evaluating a part of the expression and be
 * able to parse.
 * 
 * 
 */
public interface ExpressionType {
    /** 
     * Verifes if the name given implies this kind of expression.
     * 
     * @param name The name to trie.
     * @return True if this ExpressionType can parse so what the given string implies.
     */
    public boolean implies(String name);
    
    /**
     * Parese the expression.
     * 
     * @param name The keyword used for the combination.
     * @param left The left expression.
     * @param right The right expression.
     * @return A expression for these.
     */
    public Expression parse(ExpressionParser parser, String name, Expression left, Expression right) throws CompilationException;
}
