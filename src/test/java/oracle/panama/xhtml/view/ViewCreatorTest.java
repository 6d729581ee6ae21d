/*
 * Renders XHTML pages into ViewDocument trees with each of four rendering contexts and checks what
 * the view adds: rewritten and absolute URLs in the extra namespace, media objects typed by
 * content, grids, unique ids and page elements. render configures a context, applies the device
 * CSS with CSSProcessingWalker, then calls ViewCreator, so styles are attached before the view is
 * built. TestDevice supplies the screen size and style sheet, and its Response gives predictable
 * server URLs.
 */
package oracle.panama.xhtml.view;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URL;

import oracle.panama.xhtml.TestDevice;
import oracle.panama.xhtml.Util;
import oracle.panama.xhtml.view.mp.VisualXhtmlMPViewRenderingContext;
import oracle.panama.xhtml.view.mp.XhtmlMPViewRenderingContext;
import oracle.panama.xhtml.view.walker.CSSProcessingWalker;
import oracle.panama.xhtml.view.xf.VisualXhtmlViewRenderingContext;
import oracle.panama.xhtml.view.xf.XhtmlViewRenderingContext;
import oracle.xml.xforms.doc.ViewDocument;
import oracle.xml.xforms.doc.XFormsDocument;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class ViewCreatorTest
{
   static final String X = "http://www.w3.org/1999/xhtml";
   static final String EXTRA = ViewConstants.EXTRA_NS_URI;
   /**
    * The page holds a relative link, an image, an audio object, a table and a form, so each kind
    * of URL-bearing element is exercised.
    */
   static final String PAGE = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>T</title></head>"
      + "<body><p>Hello <a href=\"next.xml?x=1\">next</a></p>"
      + "<img src=\"pic.png\" alt=\"pic\"/><object data=\"snd.wav\" type=\"audio/wav\">sound</object>"
      + "<table><tr><td>1</td><td>2</td></tr></table>"
      + "<form action=\"submit.jsp\"><input name=\"q\"/></form></body></html>";

   /** Parses the page, applies the CSS and renders it with the context for the device. */
   static ViewDocument render(AbstractViewRenderingContext ctx, TestDevice device) throws Exception
   {
      return render(ctx, device, PAGE);
   }

   static ViewDocument render(AbstractViewRenderingContext ctx, TestDevice device, String page) throws Exception
   {
      // The same base URL is given to Util and to the context, so next.xml resolves into the
      // page's own directory.
      Util.setDocumentBaseURL("http://app.test/dir/page.xml");
      XFormsDocument src = (XFormsDocument) Util.parseResult(page).getOwnerDocument();
      ctx.setBaseURI(new URL("http://app.test/dir/page.xml"));
      ctx.setXDevice(device);
      ctx.setXResponse(new TestDevice.Response());
      ctx.setHasNewSourceDocument(true);
      // Source, target, device and response are all set before the CSS walk; the walk and
      // createView read them from the context.
      ctx.setSourceDocument(src);
      ViewDocument view = new ViewDocument();
      ctx.setTargetDocument(view);
      // View generation is on only while the CSS walk and createView run, and is switched off
      // before the view is handed to the test.
      view.setViewGeneration(true);
      new CSSProcessingWalker(ctx).walkDocument(src);
      ViewCreator.getInstance().createView(ctx);
      view.setViewGeneration(false);
      return view;
   }

   /**
    * Returns the first element with that namespace and local name, or null when there is none;
    * mobileProfileViews relies on the null.
    */
   static Element el(ViewDocument view, String ns, String name)
   {
      return (Element) view.getElementsByTagNameNS(ns, name).item(0);
   }

   @Test
   void visualViewRewritesUrlsAdaptsObjectsAndPages() throws Exception
   {
      TestDevice phone = new TestDevice("handheld", 200, 300);
      // The user agent style sheet makes tables blocks. The display value then shows as a
      // style-namespace attribute on the table, and both cells remain in the view.
      phone.css = "table { display: block }";
      ViewDocument view = render(new VisualXhtmlViewRenderingContext(), phone);
      assertEquals("http://server.test/mcs?url=http://app.test/dir/next.xml?x=1", el(view, X, "a").getAttribute("href"));
      Element object = el(view, X, "object");
      assertEquals("audio", object.getAttributeNS(EXTRA, "type"));
      // The object is typed audio from its type attribute. Its data URL goes through
      // Response.rewriteMultimediaURL, so the query carries the type number the view passes and
      // the absolute media URL.
      assertEquals("http://server.test/media?type=2&src=http://app.test/dir/snd.wav", object.getAttributeNS(EXTRA, "iaswdata"));
      assertEquals("1", el(view, EXTRA, "page").getAttribute("page"));
      // The body records the device width in pixels.
      assertEquals("200", el(view, X, "body").getAttributeNS(EXTRA, "pxwidth"));
      assertEquals("block", el(view, X, "table").getAttributeNS(ViewConstants.STYLE_NS_URI, "display"));
      assertEquals(2, view.getElementsByTagNameNS(X, "td").getLength());
   }

   @Test
   void gridOfCellsOnAVisualDevice() throws Exception
   {
      TestDevice phone = new TestDevice("handheld", 200, 300);
      phone.css = "div { display: grid; _orcl-grid-cells: 3 } span { display: grid-cell }";
      ViewDocument view = render(new VisualXhtmlViewRenderingContext(), phone,
         "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><div><span>a</span><span>b</span><span>c</span><span>d</span></div></body></html>");
      Element grid = el(view, EXTRA, "grid");
      assertEquals(2, grid.getElementsByTagNameNS(EXTRA, "row").getLength());     // 4 cells, 3 a row
      Element firstRow = (Element) grid.getElementsByTagNameNS(EXTRA, "row").item(0);
      assertEquals(3, firstRow.getElementsByTagNameNS(EXTRA, "cell").getLength());
      // Cells fill the first row in source order, so its third cell is c and d starts the second
      // row.
      assertEquals("c", firstRow.getElementsByTagNameNS(EXTRA, "cell").item(2).getTextContent());
   }

   @Test
   void nonVisualViewAnnotatesAbsoluteAndServerUrlsAndUniqueIds() throws Exception
   {
      // With an aural device of zero size, this context keeps the source href and adds the
      // absolute and server forms beside it.
      ViewDocument view = render(new XhtmlViewRenderingContext(), new TestDevice("aural", 0, 0));
      Element a = el(view, X, "a");
      assertEquals("next.xml?x=1", a.getAttribute("href"));
      assertEquals("http://app.test/dir/next.xml?x=1", a.getAttributeNS(EXTRA, "abshref"));
      assertEquals("http://server.test/mcs?url=http://app.test/dir/next.xml?x=1", a.getAttributeNS(EXTRA, "iaswhref"));
      // Generated uid values begin with XF.
      assertTrue(a.getAttributeNS(EXTRA, "uid").startsWith("XF"));
      assertNotNull(el(view, EXTRA, "script"));           // aural devices get the page's script
   }

   @Test
   void mobileProfileViews() throws Exception
   {
      // The visual mobile profile context rewrites form actions into the server URL.
      ViewDocument visual = render(new VisualXhtmlMPViewRenderingContext(), new TestDevice("handheld", 200, 300));
      assertEquals("http://server.test/mcs?url=http://app.test/dir/submit.jsp",
                   el(visual, X, "form").getAttributeNS(EXTRA, "iaswaction"));
      ViewDocument plain = render(new XhtmlMPViewRenderingContext(), new TestDevice("handheld", 200, 300));
      assertEquals("http://app.test/dir/snd.wav", el(plain, X, "object").getAttributeNS(EXTRA, "absdata"));
      // The plain mobile profile context resolves object data to an absolute URL but adds no page
      // element.
      assertNull(el(plain, EXTRA, "page"));
   }

   @Test
   void pageBreaksResumeAfterAnElementKeptWhole() throws Exception
   {
      TestDevice pager = new TestDevice("handheld", 200, 300);
      // paged=1 enables splitting into pages. avoid keeps the div on one page, and always starts a
      // new page at each h2.
      pager.integers.put("paged", 1);
      pager.css = "div { page-break-inside: avoid } h2 { page-break-before: always }";
      ViewDocument view = render(new VisualXhtmlViewRenderingContext(), pager,
         "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><div><p>a</p></div>"
         + "<h2>A</h2><p>b</p><h2>B</h2><p>c</p></body></html>");
      // Three pages result: the div, then each h2 together with the paragraph after it.
      assertEquals(3, view.getElementsByTagNameNS(EXTRA, "page").getLength());
   }
}
