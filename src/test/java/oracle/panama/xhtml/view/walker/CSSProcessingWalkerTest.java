/*
 * Runs CSSProcessingWalker over small XHTML pages parsed with Util and checks the CSS properties
 * it annotates on each element. The walk helpers set up a VisualXhtmlViewRenderingContext with a
 * base URI at the test resource view.css, a TestDevice that supplies media type, size, its own
 * style sheet and capabilities, and the parsed document. They then walk the whole document in
 * place. Tests read results back through el. assertSame against a literal requires the very
 * interned String instance, while assertEquals only requires equal text.
 */
package oracle.panama.xhtml.view.walker;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URL;

import oracle.panama.xhtml.TestDevice;
import oracle.panama.xhtml.Util;
import oracle.panama.xhtml.css.ValueConstants;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.xf.VisualXhtmlViewRenderingContext;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.XFormsDocument;

import org.junit.jupiter.api.Test;
import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSStyleDeclaration;

class CSSProcessingWalkerTest
{
   /**
    * The default page combines a linked sheet resolved against the context base URI, an embedded
    * sheet with a type rule and a class rule, and an inline style attribute. It also has a nested
    * span for inheritance and a second p of class note.
    */
   static final String PAGE = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head>"
      + "<link rel=\"stylesheet\" type=\"text/css\" href=\"view.css\"/>"
      + "<style type=\"text/css\">p { color: red } .big { font-weight: bold }</style></head>"
      + "<body><h1>Title</h1><p class=\"big\" style=\"text-align: center\">Hello <span>x</span></p>"
      + "<p class=\"note\">n</p></body></html>";

   static XFormsDocument walk(TestDevice device) throws Exception
   {
      return walk(device, PAGE);
   }

   /**
    * The context needs its base URI, device and source document before walkDocument runs. Without
    * the base URI the relative href view.css could not be resolved. The document is annotated in
    * place and returned so callers can query it.
    */
   static XFormsDocument walk(TestDevice device, String page) throws Exception
   {
      // parseResult yields an element, so its owner document is taken to reach the XFormsDocument.
      XFormsDocument doc = (XFormsDocument) Util.parseResult(page).getOwnerDocument();
      AbstractViewRenderingContext ctx = new VisualXhtmlViewRenderingContext();
      ctx.setBaseURI(CSSProcessingWalkerTest.class.getResource("/oracle/panama/xhtml/view.css"));
      ctx.setXDevice(device);
      ctx.setSourceDocument(doc);
      new CSSProcessingWalker(ctx).walkDocument(doc);
      return doc;
   }

   /**
    * The "*" namespace matches the XHTML-namespaced elements. The result is null when there are
    * fewer than i + 1 elements with that name.
    */
   static XFormsAbstractElement el(XFormsDocument doc, String name, int i)
   {
      return (XFormsAbstractElement) doc.getElementsByTagNameNS("*", name).item(i);
   }

   @Test
   void cascadesDeviceAuthorLinkedAndInlineStyles() throws Exception
   {
      TestDevice phone = new TestDevice("handheld", 176, 208);
      // The device sheet gives p a display and margin and h1 a colour. The assertions below check
      // where the embedded, linked and inline sources override it.
      phone.css = "p { display: block; margin-top: 2mm } h1 { color: blue }";
      XFormsDocument doc = walk(phone);

      XFormsAbstractElement p = el(doc, "p", 0);
      assertSame("#ff0000", p.getCSSProperty("color"));            // <style> over the device sheet
      assertSame("700", p.getCSSProperty("font-weight"));          // class rule
      assertSame("center", p.getCSSProperty("text-align"));        // inline style
      assertSame("block", p.getCSSProperty("display"));            // device sheet
      // The length is compared by value, since no shared constant is expected for it.
      assertEquals("2mm", p.getCSSProperty("margin-top"));
      XFormsAbstractElement h1 = el(doc, "h1", 0);
      assertSame("#00ff00", h1.getCSSProperty("color"));           // linked sheet over the device's
      assertEquals("40px", h1.getCSSProperty("width"));            // 10mm
      // The device sheet says p is block, so the none on the second p has to come from a source
      // that outranks it.
      assertSame("none", el(doc, "p", 1).getCSSProperty("display"));

      // The span's colour is inherited, so its own annotation stays empty while its computed style
      // still resolves the parent's red.
      XFormsAbstractElement span = el(doc, "span", 0);
      assertEquals("", span.getCSSProperty("color"));              // same as its parent: not annotated
      assertEquals("#ff0000", ((CSSStyleDeclaration) span.getStyle()).getPropertyValue("color"));
   }

   @Test
   void appliesSheetsWhoseMediaQueriesHold() throws Exception
   {
      String page = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head>"
         + "<link rel=\"stylesheet\" type=\"text/css\" href=\"view.css\" media=\"tv, handheld and (min-device-width: 500px)\"/>"
         + "<style type=\"text/css\" media=\"handheld and (min-device-width: 500px)\">p { color: red }</style></head>"
         + "<body><h1>Title</h1><p>Hello</p></body></html>";
      // The wide device (800 by 600) satisfies min-device-width 500px in both media lists, so both
      // sheets apply.
      XFormsDocument wide = walk(new TestDevice("handheld", 800, 600), page);
      assertSame("#ff0000", el(wide, "p", 0).getCSSProperty("color"));
      assertSame("#00ff00", el(wide, "h1", 0).getCSSProperty("color"));
      // At 120 by 160 the device is neither tv nor wide enough, so neither the linked nor the
      // embedded sheet contributes any colour.
      XFormsDocument narrow = walk(new TestDevice("handheld", 120, 160), page);
      assertEquals("", el(narrow, "p", 0).getCSSProperty("color"));
      assertEquals("", el(narrow, "h1", 0).getCSSProperty("color"));
   }

   @Test
   void appliesMediaRulesWhoseQueriesHold() throws Exception
   {
      String page = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><style type=\"text/css\">"
         + "@media handheld and (min-device-width: 100px) { p { color: red } } h1 { color: blue }</style></head>"
         + "<body><h1>Title</h1><p>Hello</p></body></html>";
      // At 120 by 160 the handheld satisfies the @media query's 100px minimum. Outside the block
      // the h1 rule applies regardless.
      XFormsDocument handheld = walk(new TestDevice("handheld", 120, 160), page);
      assertSame("#ff0000", el(handheld, "p", 0).getCSSProperty("color"));
      assertSame("#0000ff", el(handheld, "h1", 0).getCSSProperty("color"));   // the rest of the sheet
      // A screen device fails the handheld media type, so only the rule inside the block is
      // dropped.
      assertEquals("", el(walk(new TestDevice("screen", 800, 600), page), "p", 0).getCSSProperty("color"));
   }

   @Test
   void tellsGridCellLabelsFromGridCells() throws Exception
   {
      TestDevice phone = new TestDevice("handheld", 176, 208);
      // Two display values that share a prefix must resolve to two distinct constants.
      phone.css = "p { display: grid-cell } span { display: grid-cell-label }";
      XFormsDocument doc = walk(phone);
      assertSame(ValueConstants.CSS_GRID_CELL_VALUE, el(doc, "p", 0).getCSSProperty("display"));
      assertSame(ValueConstants.CSS_GRID_CELL_LABEL_VALUE, el(doc, "span", 0).getCSSProperty("display"));
   }

   @Test
   void readsSayAsFormatFunctionsInAnyCaseAndRejectsOthers() throws Exception
   {
      TestDevice phone = new TestDevice("handheld", 176, 208);
      // The function names are given in mixed case, Date and TIME. Each argument is split out into
      // its own format property.
      phone.css = "p { _orcl-sayas-format: Date(dmy) TIME(hms) }";
      CSSStyleDeclaration p = (CSSStyleDeclaration) el(walk(phone), "p", 0).getStyle();
      assertEquals("dmy", p.getPropertyValue("_orcl-date-format"));
      assertEquals("hms", p.getPropertyValue("_orcl-time-format"));

      // Each walk reads the device's css anew, so the same device is reused with a sheet whose
      // function name is not accepted. The DOMException has to propagate out of walkDocument.
      phone.css = "p { _orcl-sayas-format: day(dmy) }";
      DOMException e = assertThrows(DOMException.class, () -> walk(phone));
      assertTrue(e.getMessage().contains("\"day\" identifier is not a valid value for the \"_orcl-sayas-format\""), e.getMessage());
   }

   @Test
   void setsPageBreaksOnAPagedDevice() throws Exception
   {
      TestDevice pager = new TestDevice("handheld", 176, 208);
      // Paging is switched on through the integer capability "paged" with a MaxDocSize attribute.
      // The first h1 gets no break while the p gets one before it.
      pager.integers.put("paged", 1);
      pager.attributes.put("MaxDocSize", "100");
      XFormsDocument doc = walk(pager);
      assertEquals("", el(doc, "h1", 0).getCSSProperty("page-break-before"));
      assertSame("always", el(doc, "p", 0).getCSSProperty("page-break-before"));
   }
}
