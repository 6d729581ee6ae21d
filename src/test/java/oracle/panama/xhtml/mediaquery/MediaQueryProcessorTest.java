/*
 * Tests MediaQueryProcessor.eval against a TestDevice. It covers query lists, the only and not
 * prefixes, min-, max- and exact features in two units, and the error codes for unknown features
 * and bad syntax.
 */
package oracle.panama.xhtml.mediaquery;

import static org.junit.jupiter.api.Assertions.*;

import oracle.panama.xhtml.TestDevice;

import org.junit.jupiter.api.Test;

class MediaQueryProcessorTest
{
   /**
    * Both tests share the single processor returned by getInstance.
    */
   private final MediaQueryProcessor mq = MediaQueryProcessor.getInstance();

   @Test
   void evaluatesQueryListsAgainstTheDevice() throws Exception
   {
      var phone = new TestDevice("handheld", 176, 208);
      // The device width is 176 px, so min 100px holds and min 200px fails.
      assertTrue(mq.eval("handheld and (min-device-width: 100px)", phone));
      assertFalse(mq.eval("handheld and (min-device-width: 200px)", phone));
      assertTrue(mq.eval("handheld and (max-device-width: 50mm)", phone));     // 176px = 44mm
      assertFalse(mq.eval("screen", phone));
      // A comma-separated list holds if any one query holds.
      assertTrue(mq.eval("screen, handheld", phone));
      assertTrue(mq.eval("only handheld", phone));
      // not negates the whole query. screen is false for a handheld device, so the negation is
      // true.
      assertTrue(mq.eval("not screen and (min-device-width: 100px)", phone));
      // all matches every media type, so its negation fails.
      assertFalse(mq.eval("not all", phone));
      assertTrue(mq.eval("(device-width: 176px)", phone));
   }

   @Test
   void rejectsUnknownFeaturesAndBadSyntax()
   {
      var phone = new TestDevice("handheld", 176, 208);
      MediaQueryException e = assertThrows(MediaQueryException.class,
         () -> mq.eval("handheld and (min-colour: 8)", phone));
      assertEquals(MediaQueryException.UNKNOWN_FEATURE, e.getCode());
      assertEquals(MediaQueryException.UNKNOWN_FEATURE, assertThrows(MediaQueryException.class,
         () -> mq.eval("handheld and (min-grid)", phone)).getCode());   // grid takes no min- prefix
      // A feature following the media type without and is a syntax error, not an unknown feature.
      assertEquals(MediaQueryException.SYNTAX_ERROR, assertThrows(MediaQueryException.class,
         () -> mq.eval("handheld (color)", phone)).getCode());
   }
}
