/*
 * Loads the tag library cache message bundle for each listed locale and checks its exact locale,
 * its key count and that uri_duplicate keeps its {2} placeholder.
 */
package oracle.jsp.parse.tldcache;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

class LocalStringsTest
{
  @Test
  void bundlesLoadForTheirLocales()
  {
    String[] tags = {"de", "es", "es-ES", "fr", "fr-CA", "it", "ja", "ko", "pt-BR", "zh-CN", "zh-TW"};
    for (String tag : tags)
    {
      Locale locale = Locale.forLanguageTag(tag);
      ResourceBundle b = ResourceBundle.getBundle("oracle.jsp.parse.tldcache.LocalStrings", locale);
      // Comparing locales catches a silent fallback to a parent bundle.
      assertEquals(locale, b.getLocale(), tag);
      assertEquals(22, b.keySet().size(), tag);
      assertTrue(b.getString("uri_duplicate").contains("{2}"), tag);
    }
  }
}
