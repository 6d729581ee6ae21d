/*
 * Checks that `JEMParserFilter` evaluates SQL-style selector strings against a table of token
 * properties, with numeric comparisons on the string values, BETWEEN, NOT, AND and OR.
 */
package oracle.aurora.jem;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Hashtable;
import org.junit.jupiter.api.Test;

class JEMParserFilterTest {

    @Test
    void selectsTokenPropertiesWithSqlFilters() throws Exception {
        Hashtable props = new Hashtable();
        props.put("status", "open");
        props.put("amount", "250");
        JEMParserFilter f = new JEMParserFilter(props);

        assertTrue(f.isSelected("status = 'open' AND amount > 100"));
        assertTrue(f.isSelected("amount <> 0 AND amount BETWEEN 200 AND 300"));
        assertTrue(f.isSelected("NOT amount <= 100 OR status = 'x'"));
        assertFalse(f.isSelected("amount BETWEEN 1 AND 100"));
        assertFalse(f.isSelected("status = 'closed' OR amount >= 300"));
        // An unbalanced parenthesis makes `isSelected` return false rather than throw.
        assertFalse(f.isSelected("amount > (100"));
    }
}
