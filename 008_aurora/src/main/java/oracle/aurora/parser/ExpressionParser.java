/*
 * Turns expression text into an Expression tree in two stages. parseParts splits the string into
 * parts (names, numbers, quoted literals, whole parenthesised groups and operators), and
 * processParts may rework that list. parse(List) then picks a split point, parses the parts on
 * each side recursively and lets the matching ExpressionType build the node. Because types are
 * tried in table order, earlier entries end up nearer the root and bind more loosely. Each type
 * receives the parser itself, so it can parse text of its own through it.
 */
package oracle.aurora.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a string into parts and parses them into an expression.
 *
 */
public class ExpressionParser {
    private static final String[] BOOLEAN_NAME = { "false", "true", "unknown" };
    
    /**
     * Table for SQL-like syntax: "=" means equality, there is no assignment type, and AND is
     * listed before OR, so AND is split first and ends up above OR in the tree.
     */
    private static final ExpressionType[] SQL_TYPES = {
        new NotExpressionType("NOT"),
        new AndExpressionType("AND"),
        new OrExpressionType("OR"),
        new EqualsExpressionType("="),
        new MoreExpressionType(">"),
        new MoreOrEqualsExpressionType(">="),
        new LessExpressionType("<"),
        new LessOrEqualsExpressionType("<="),
        new NotEqualsExpressionType("<>"),
        new PowerExpressionType("^"),
        new AddExpressionType("+"),
        new SubtractExpressionType("-"),
        new DivideExpressionType("/"),
        new MultiplicationExpressionType("*"),
        new SubExpressionType("(", ")"),

        new ConstantBooleanExpressionType("true", true, BooleanExpression.TRUE),

        new ConstantBooleanExpressionType("false", true, BooleanExpression.FALSE),
 
        new ConstantNumberExpressionType(),
       
        new LiteralStringExpressionType(),
       
        new ParameterExpressionType()
    };
    
    /**
     * Default table, whose order sets precedence: "==" is equality and "=" is assignment, placed
     * after the comparisons but before arithmetic, so "x = a + 1" splits at "=" into x = (a + 1);
     * Add precedes Divide, so "a + b / c" gives a + (b / c). Literal and parameter types come
     * last, so operator parts are split before any operand part is taken as a leaf.
     */
    private static final ExpressionType[] LANGUAGE_TYPES = {
        new NotExpressionType("NOT"),
        new OrExpressionType("OR"),
        new AndExpressionType("AND"),
        new EqualsExpressionType("=="),
        new MoreExpressionType(">"),
        new MoreOrEqualsExpressionType(">="),
        new LessExpressionType("<"),
        new LessOrEqualsExpressionType("<="),
        new NotEqualsExpressionType("<>"),
        new AssignmentExpressionType("="),
        new PowerExpressionType("^"),
        new AddExpressionType("+"),
        new SubtractExpressionType("-"),
        new MultiplicationExpressionType("*"),
        new DivideExpressionType("/"),
        new SubExpressionType("(", ")"),
 
        new ConstantBooleanExpressionType("true", true, BooleanExpression.TRUE),
       
        new ConstantBooleanExpressionType("false", true, BooleanExpression.FALSE),
    
        new ConstantNumberExpressionType(),
     
        new LiteralStringExpressionType(),
    
        new ParameterExpressionType()
    };
    
    /**
     * The table that parse(List) consults; it is protected so subclasses can install another
     * table.
     */
    protected ExpressionType[] types;
    
    /**
     * Defaults to the language table.
     */
    public ExpressionParser() {
        types = LANGUAGE_TYPES;
    }
   
      /**
       * Splits the text into parts, then parses them.
       */
      public Expression parse(String s) throws CompilationException {
        return parse(parseParts(s));
    }
    
    
    public Expression parse(List parts) throws CompilationException {
        // No parts means no operand; leaf types such as ConstantNumberExpressionType require
        // VoidExpression on both sides.
        if (parts.size() == 0) {
            return new VoidExpression();
        }
        
        // Type order is the outer loop, so the earliest type with any match wins, and its leftmost
        // matching part (rightmost for "-" and "/") becomes the split point.
        for (int i = 0; i < types.length; i++) {
            // Only subtraction and division scan right to left, which makes them left-associative:
            // in "9 - 3 - 1" the split is at the second "-", giving (9 - 3) - 1 = 5.
            boolean fromRight = types[i] instanceof SubtractExpressionType || types[i] instanceof DivideExpressionType;
            for (int n = 0; n < parts.size(); n++) {
                int x = fromRight ? parts.size() - 1 - n : n;
                if (types[i].implies((String)parts.get(x))) {
                    // subList returns views over parts, so nothing is copied as the recursion
                    // narrows.
                    List left = parts.subList(0, x);
                    List right = parts.subList(x + 1, parts.size());
                    
                    // Both sides are parsed before the type's parse sees them, so a type receives
                    // finished subtrees together with the matched part.
                    return types[i].parse(this, (String)parts.get(x), parse(left), parse(right));
                }
            }
        }
        
        // Reached when no type claims any of the parts.
        throw new CompilationException("Unparsable block of code: " + parts);
    }
    
    
    /**
     * Example: "x = (a+1) * -2" yields [x, =, (a+1), *, -2]: the group stays one part, and the "-"
     * after "*" joins its number.
     */
    public List parseParts(String string) throws CompilationException {
        List list = new ArrayList();
         int pos = 0;
        int start = 0;
        int len = string.length();
        char c = ' ';
        
 
        while (true) {
            System.out.println("Sorting out blankspaces starting at " + start);
            // Skips spaces, tabs and line breaks, leaving c on the first other character.
            while (start < len && ((c = string.charAt(start)) == ' ' || c == '\n' || c == '\t' || c == '\r')) {
                start++;
            }
            
           
            // End of input, reached after any trailing blanks.
            if (start == len) {
                break;
            }
            
            pos = start;
            
            // A double-quoted literal runs to the next double quote and is kept with its quotes as
            // one part; without a closing quote the scan reaches len and throws.
            if (c == '"') {
                while (true) {
                    pos++;
                    
                    if (pos == len) {
                        throw new CompilationException("Unterminated literal");
                    }
                    
                    if (string.charAt(pos) == '"') {
                        break;
                    }
                }
                pos++;
                list.add(string.substring(start, pos));
                start = pos;
                continue;
            } else if (c == '\'') {
                while (true) {
                    pos++;
                    
                    if (pos == len) {
                        throw new CompilationException("Unterminated literal");
                    }
                    
                    if (string.charAt(pos) == '\'') {
                        break;
                    }
                }
                
                pos++;
                list.add(string.substring(start, pos));
                start = pos;
                continue;
            } else if (c == '(') {
                // recursion counts open parentheses, so "(a*(b+c))" stays one part including its
                // outer parentheses; the group ends when the count returns to zero, and running
                // off the end throws.
                int recursion = 1;
                while (true) {
                    pos++;
                    
                    if (pos == len) {
                        throw new CompilationException("Unterminated subcontext, missing ')'");
                    }
                    
                    if (string.charAt(pos) == '(') {
                        recursion++;
                    } else if (string.charAt(pos) == ')') {
                        if (recursion-- == 1) {
                            break;
                        }
                    }
                }
                pos++;
                list.add(string.substring(start, pos));
                start = pos;
                continue;
            } else if (!Character.isJavaIdentifierPart(c) && !(string.charAt(pos) == '.')) {
                // Two-character operators are read greedily: "<=" and "<>" before "<", and
                // likewise "!=", ">=" and "==" below.
                if (c == '<') {
                    start = ++pos;
                    
                    System.out.println("Pos: " + pos);
                    
                    if (pos < len && string.charAt(pos) == '=') {
                        list.add("<=");
                        start = ++pos;
                    } else if (pos < len && string.charAt(pos) == '>') {
                        list.add("<>");
                        start = ++pos;
                    } else {
                        list.add("<");
                    }
                } else if (c == '!') {
                    pos++;
                    start = pos;
                    
                    if (pos < len && string.charAt(pos) == '=') {
                        pos++;
                        start = pos;
                        list.add("!=");
                    } else {
                        list.add("!");
                    }
                } else if (c == '>') {
                    start = ++pos;
                    
                    if (pos < len && string.charAt(pos) == '=') {
                        list.add(">=");
                        start = ++pos;
                    } else {
                        list.add(">");
                    }
                } else if (c == '=') {
                    pos++;
                    start = pos;
                    
                    if (pos < len && string.charAt(pos) == '=') {
                        list.add("==");
                        start = ++pos;
                    } else {
                        list.add("=");
                    }
                } else if (c == '+') {
                   
                    // A plus directly after ^, *, -, / or +, or at the very start, is a sign: it
                    // is joined with the following run of identifier characters and dots, so
                    // "2*+3" yields [2, *, +3]; otherwise it becomes a separate "+" part.
                    String last = list.size() == 0 ? "*" : (String)list.get(list.size() - 1);
                    
                    if (last.equals("^") || last.equals("*") || last.equals("-") ||last.equals("/") ||last.equals("+")) {
                        while ((++pos) != len && (Character.isJavaIdentifierPart(string.charAt(pos)) || string.charAt(pos) == '.'));
                        
                        list.add(string.substring(start, pos));
                        start = pos;
                    } else {
                        pos++;
                        start = pos;
                        list. add("+");
                    }
                } else if (c == '*') {
                    start = ++pos;
                    list.add("*");
                } else if (c == '/') {
                    start = ++pos;
                    list.add("/");
                } else if (c == '^') {
                    start = ++pos;
                    list.add("^");
                } else if (c == '-') {
                    // The same sign rule applies to minus: "-5" at the start, or in "4*-5", stays
                    // one part, while "a - 5" gives [a, -, 5].
                    String last = list.size() == 0 ? "*" : (String)list.get(list.size() - 1);
                    
                    if (last.equals("^") || last.equals("*") || last.equals("-") ||
                        last.equals("/") || last.equals("+")) {
                        
                        while ((++pos) != len && (Character.isJavaIdentifierPart(string.charAt(pos)) || string.charAt(pos) == '.'));
                        
                        list.add(string.substring(start, pos));
                        start = pos;
                    } else {
                        start = ++pos;
                        list.add("-");
                    }
                } else {
                    // Any other symbol becomes a one-character part, so "%" or "," stands alone.
                    pos++;
                    start = pos;
                    list.add(String.valueOf(c));
                }
                
                continue;
            }
         
            while ((++pos) != len && (Character.isJavaIdentifierPart(string.charAt(pos)) || string.charAt(pos) == '.'));
            
            // Names and numbers: a run of Java identifier characters and dots, so "3.14", "price"
            // and "a.b" each form one part.
            list.add(string.substring(start, pos));
            start = pos;
        }
        
        return processParts(list);
    }
    
  
    /**
     * Hook run on the finished list before parsing; here it returns the list unchanged, and it is
     * protected so subclasses can rewrite the parts.
     */
    protected List processParts(List list) throws CompilationException {
        return list;
    }
}
