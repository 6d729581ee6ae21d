package oracle.panama.xhtml;

import static org.junit.jupiter.api.Assertions.*;

import oracle.xml.parser.v2.XMLElement;
import oracle.xml.xforms.doc.XFormsDocument;

import org.junit.jupiter.api.Test;

class UtilTest
{
   @Test
   void parsesXhtmlWithAndWithoutDoctype() throws Exception
   {
      XMLElement root = Util.parseResult("<html><body><p>a&nbsp;b&eacute;</p></body></html> <!-- end -->");
      assertTrue(root.getOwnerDocument() instanceof XFormsDocument);
      assertSame("http://www.w3.org/1999/xhtml", root.getNamespaceURI());
      assertEquals("a\u00a0b\u00e9", root.getElementsByTagName("p").item(0).getTextContent());

      String mp = "<!DOCTYPE html PUBLIC \"-//WAPFORUM//DTD XHTML Mobile 1.2//EN\" \"http://example.invalid/xhtml-mobile12.dtd\">"
         + "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body/></html>";
      XMLElement mpRoot = Util.parseResult(mp);
      assertEquals("1.2", Util.getMPVersion(mpRoot));
      assertEquals("1.0", Util.getMPVersion(root));
   }

   @Test
   void recognisesRootTagsAndVersions() throws Exception
   {
      assertTrue(Util.isXHTML("<html><body/></html>\n<!-- a --> <!-- b -->"));
      assertFalse(Util.isXHTML("<SimpleResult/>"));
      assertTrue(Util.isSimpleResult("<SimpleResult><SimpleText/></SimpleResult>"));
      XMLElement sr = Util.parseResult("<SimpleResult><SimpleText>x</SimpleText></SimpleResult>");
      assertEquals("SimpleResult", sr.getTagName());

      XMLElement head = Util.parseResult("<html><head profile=\"http://x/mxml/1.1/profile\"/></html>");
      assertEquals("1.1", Util.getXHTMLVersion((XMLElement) head.getFirstChild()));
      assertThrows(Exception.class, () -> Util.getXHTMLVersion(head));
   }
}
