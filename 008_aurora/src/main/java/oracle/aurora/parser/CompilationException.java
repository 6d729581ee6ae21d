package oracle.aurora.parser;

/**
 * Is thrown when something is wrong with compilation of an expression.
 * 
 */
public class CompilationException extends Exception {
    /**
     * Checked, so every parse path must declare or handle it.
     */
    public CompilationException() {
        
    }
    
    public CompilationException(String s) {
        super(s);
    }
}
