/*
 * Checks that ResourceBundle lookup of the admin tool's man-page resources picks the bundle class
 * for the exact locale asked for, and that each bundle gives a man-adduser entry. The es bundle
 * must start that entry with a Spanish heading, while the es_ES and zh_CN bundles are only checked
 * for the tool name.
 */
package oracle.security.jazn.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

/** The man-page bundles load for their locales. */
class AdmintoolResourcesTest {

    private static final String BASE = "oracle.security.jazn.tools.AdmintoolResources";

    @Test
    void manPagesLoadPerLocale() {
        ResourceBundle es = ResourceBundle.getBundle(BASE, new Locale("es"));
        // Comparing the loaded class, and not just a string, shows that getBundle did not fall
        // back to a parent bundle such as the base or the language-only one.
        assertEquals(AdmintoolResources_es.class, es.getClass());
        assertTrue(es.getString("man-adduser").startsWith("NOMBRE"));

        ResourceBundle esES = ResourceBundle.getBundle(BASE, new Locale("es", "ES"));
        assertEquals(AdmintoolResources_es_ES.class, esES.getClass());
        assertTrue(esES.getString("man-adduser").contains("adduser"));

        ResourceBundle zh = ResourceBundle.getBundle(BASE, Locale.SIMPLIFIED_CHINESE);
        assertEquals(AdmintoolResources_zh_CN.class, zh.getClass());
        assertTrue(zh.getString("man-adduser").contains("adduser"));
    }
}
