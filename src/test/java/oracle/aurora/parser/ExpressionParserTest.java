/*
 * Parses arithmetic, comparison and boolean text with `ExpressionParser` and its
 * `JEMExpressionParser` subclass, then evaluates the results against a `DefaultExpressionContext`
 * holding named parameters. It also writes them back as fully parenthesized text with lower-case
 * keywords. The tests pin down operator precedence and left grouping, inclusive BETWEEN, and
 * `CompilationException` on malformed input.
 */
package oracle.aurora.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import oracle.aurora.jem.JEMExpressionParser;
import org.junit.jupiter.api.Test;

class ExpressionParserTest {

    /**
     * JUnit 5 makes a new instance for each test by default, so parameters set in one test do not
     * carry into another.
     */
    private final DefaultExpressionContext ctx = new DefaultExpressionContext();

    private int bool(ExpressionParser p, String text) throws CompilationException {
        // Boolean results are ints, compared against `BooleanExpression.TRUE` and `FALSE`.
        return ((BooleanExpression) p.parse(text)).evaluate(ctx);
    }

    @Test
    void evaluatesAndWritesExpressions() throws Exception {
        ExpressionParser p = new ExpressionParser();
        ctx.setParameter("x", 4);
        ctx.setParameter("name", "bob");
        // With x = 4, multiplication binds first: 3 × 4 = 12, plus 2 gives 14. Numbers evaluate to
        // doubles.
        assertEquals(14.0, ((NumberExpression) p.parse("2 + 3 * x")).evaluate(ctx));
        assertEquals(20.0, ((NumberExpression) p.parse("(2 + 3) * x")).evaluate(ctx));
        assertEquals(BooleanExpression.TRUE, bool(p, "x > 3 AND (NOT x == 5)"));
        assertEquals(BooleanExpression.TRUE, bool(p, "x <> 4 OR name == 'bob'"));
        assertEquals(BooleanExpression.FALSE, bool(p, "false OR x <= 3"));
        assertEquals("bob", ((StringExpression) p.parse("name")).evaluateString(ctx));

        StringBuffer buf = new StringBuffer();
        p.parse("x >= 2 AND name == 'bob'").write(buf, ctx, null);
        assertEquals("((x >= 2)and(name == 'bob'))", buf.toString());
    }

    @Test
    void andBindsTighterThanOrAndOperatorsGroupFromTheLeft() throws Exception {
        ExpressionParser p = new ExpressionParser();
        // AND binds first: true OR (true AND false) is true, while (true OR true) AND false would
        // be false.
        assertEquals(BooleanExpression.TRUE, bool(p, "true OR true AND false"));
        // Left grouping: (8 − 3) − 2 = 3, not 8 − (3 − 2) = 7; and (8 / 4) × 2 = 4, not 8 / (4 ×
        // 2) = 1.
        assertEquals(3.0, ((NumberExpression) p.parse("8 - 3 - 2")).evaluate(ctx));
        assertEquals(4.0, ((NumberExpression) p.parse("8 / 4 * 2")).evaluate(ctx));
    }

    @Test
    void betweenIsInclusive() throws Exception {
        // Only `JEMExpressionParser` is used for BETWEEN; with x = 10, the upper bound 10 still
        // counts as inside.
        ExpressionParser p = new JEMExpressionParser();
        ctx.setParameter("x", 10);
        assertEquals(BooleanExpression.TRUE, bool(p, "x BETWEEN 1 AND 10"));
        assertEquals(BooleanExpression.FALSE, bool(p, "x BETWEEN 11 AND 20 OR x < 0"));
        StringBuffer buf = new StringBuffer();
        p.parse("x BETWEEN 1 AND 10").write(buf, ctx, null);
        assertEquals("(x between 1 and 10)", buf.toString());
    }

    @Test
    void syntaxErrorsRaiseCompilationException() {
        assertThrows(CompilationException.class, () -> new ExpressionParser().parse("(x + 1"));
        // BETWEEN needs both bounds joined by AND; OR in that place, or a missing second bound, is
        // a syntax error.
        assertThrows(CompilationException.class, () -> new JEMExpressionParser().parse("x BETWEEN 1 OR 5"));
        assertThrows(CompilationException.class, () -> new JEMExpressionParser().parse("x BETWEEN 1"));
    }
}
