/*
 * Checks the ViewDocument that XFormsPages.render builds from the order page. The non-visual
 * XhtmlViewRenderingContext is paired with an aural device, and the visual
 * VisualXhtmlViewRenderingContext with handheld devices. Results are read from EXTRA-namespace
 * attributes on the view's XForms elements and from EXTRA elements such as repeat-block, row, cell
 * and messages. One test drives XFormsProcessor directly before rendering so that a played message
 * and a raised alert appear in the view.
 */
package oracle.panama.xhtml.xforms;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URL;
import java.util.Vector;

import oracle.panama.xhtml.TestDevice;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.panama.xhtml.view.xf.VisualXhtmlViewRenderingContext;
import oracle.panama.xhtml.view.xf.XhtmlViewRenderingContext;
import oracle.xml.xforms.doc.ViewDocument;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.doc.ui.XFormsUIFormControlElement;
import oracle.xml.xforms.processor.XFormsProcessor;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class XFormsViewTest
{
   static final String XF = XFormsPages.XF;
   static final String EXTRA = ViewConstants.EXTRA_NS_URI;

   /**
    * The result is null when fewer than i + 1 elements match.
    */
   static Element el(ViewDocument v, String ns, String name, int i)
   {
      return (Element) v.getElementsByTagNameNS(ns, name).item(i);
   }

   static XFormsDocument load() throws Exception
   {
      return XFormsPages.load(XFormsPages.order("http://127.0.0.1:1/x", "instance"),
                              new TestRuntime(null, new URL("http://app.test/order.xhtml")));
   }

   @Test
   void nonVisualViewCarriesValuesModelItemPropertiesRepeatsAndSwitch() throws Exception
   {
      ViewDocument v = XFormsPages.render(load(), new XhtmlViewRenderingContext(), new TestDevice("aural", 0, 0));
      Element qty = el(v, XF, "input", 0);
      // The value 2 comes from the instance. pType and required come from the qty bind.
      assertEquals("2", qty.getAttributeNS(EXTRA, "value"));
      assertEquals("integer", qty.getAttributeNS(EXTRA, "pType"));
      assertEquals("true", qty.getAttributeNS(EXTRA, "required"));
      assertTrue(qty.getAttributeNS(EXTRA, "uid").matches("XF\\d+"));
      // note is relevant only when gift is 'true', and the page sets gift to false.
      assertEquals("false", el(v, XF, "textarea", 0).getAttributeNS(EXTRA, "relevant"));
      Element total = el(v, XF, "output", 0);
      // The calculate bind gives 2 × 5 = 10, and a calculated node is reported readonly.
      assertEquals("10", total.getAttributeNS(EXTRA, "value"));                 // calculated
      assertEquals("true", total.getAttributeNS(EXTRA, "readonly"));

      NodeList blocks = v.getElementsByTagNameNS(EXTRA, "repeat-block");
      // The non-visual view expands the repeat into one block per item, two here.
      assertEquals(2, blocks.getLength());
      Element second = (Element) ((Element) blocks.item(1)).getElementsByTagNameNS(XF, "output").item(0);
      assertEquals("b", second.getAttributeNS(EXTRA, "value"));
      assertTrue(second.getAttributeNS(EXTRA, "uid").endsWith("a1"));

      Element select1 = el(v, XF, "select1", 0);
      NodeList items = select1.getElementsByTagNameNS(XF, "item");
      // Item 1 carries value m and is selected because size holds m. Item 0 (s) is not selected.
      assertEquals(3, items.getLength());                                        // from the itemset
      assertEquals("m", ((Element) items.item(1)).getAttributeNS(EXTRA, "value"));
      assertEquals("true", ((Element) items.item(1)).getAttributeNS(EXTRA, "selected"));
      assertEquals("false", ((Element) items.item(0)).getAttributeNS(EXTRA, "selected"));

      Element sw = el(v, XF, "switch", 0);
      // Only c1, the first case, is present in the view.
      assertEquals(1, sw.getElementsByTagNameNS(XF, "case").getLength());        // only the selected case
      assertEquals("c1", el(v, XF, "case", 0).getAttribute("id"));
   }

   @Test
   void messagesPlayedAndAlertsRaisedAreInTheView() throws Exception
   {
      XFormsDocument doc = load();
      // Null delegators are enough here, since activating the message trigger makes no fetch.
      XFormsProcessor p = new XFormsProcessor(null, null, null);
      p.setXFormsDocument(doc);
      // Activating "hi" plays its modeless message, whose embedded output shows the current total.
      p.processActivateEvent(((XFormsAbstractElement) doc.getElementById("hi")).getUniqueId(), new Vector());
      ((XFormsUIFormControlElement) doc.getElementById("qty")).doAlert();
      ViewDocument v = XFormsPages.render(doc, new XhtmlViewRenderingContext(), new TestDevice("aural", 0, 0));

      // The second messages element is the one marked as played on the server.
      Element played = (Element) v.getElementsByTagNameNS(EXTRA, "messages").item(1);
      assertEquals("true", played.getAttributeNS(EXTRA, "serverplayed"));
      Element message = (Element) played.getElementsByTagNameNS(EXTRA, "message").item(0);
      assertEquals("modeless", message.getAttribute("level"));
      assertEquals("Total: 10", message.getTextContent());      // the output shows the value when played
      Element alert = (Element) el(v, XF, "input", 0).getElementsByTagNameNS(EXTRA, "message").item(0);
      assertEquals("Whole number", alert.getTextContent());
   }

   @Test
   void visualViewCarriesValuesAndRepeatTemplate() throws Exception
   {
      ViewDocument v = XFormsPages.render(load(), new VisualXhtmlViewRenderingContext(), new TestDevice("handheld", 200, 300));
      assertEquals("2", el(v, XF, "input", 0).getAttributeNS(EXTRA, "value"));
      // In the visual view the selected value sits on select1 itself, not on its items.
      assertEquals("m", el(v, XF, "select1", 0).getAttributeNS(EXTRA, "value"));
      Element repeat = el(v, XF, "repeat", 0);
      assertEquals("1", repeat.getAttributeNS(EXTRA, "start"));
      assertEquals(1, repeat.getElementsByTagNameNS(XF, "output").getLength());  // rendered once, as template
   }

   @Test
   void repeatGridWithoutLabelsKeepsEveryColumnOnATableDevice() throws Exception
   {
      // A minimal page with one repeat over a single row of two labelled inputs.
      String page = "<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:xf=\"" + XF + "\"><head><xf:model>"
         + "<xf:instance><d xmlns=\"\"><i><a>1</a><b>2</b></i></d></xf:instance></xf:model></head><body>"
         + "<xf:repeat nodeset=\"i\"><xf:input ref=\"a\"><xf:label>A</xf:label></xf:input>"
         + "<xf:input ref=\"b\"><xf:label>B</xf:label></xf:input></xf:repeat></body></html>";
      TestDevice table = new TestDevice("handheld", 200, 300);
      // The tables capability and the grid sheet make the repeat lay out as a six-column grid,
      // with repeat labels off and each label spanning two cells.
      table.integers.put("tables", 1);
      table.css = "repeat { display: grid; _orcl-grid-cells: 6; _orcl-repeat-labels: none }"
         + " input { display: grid-cell } label { display: grid-cell; _orcl-grid-cellspan: 2 }";
      ViewDocument v = XFormsPages.render(XFormsPages.load(page, new TestRuntime(null, new URL("http://app.test/order.xhtml"))),
                                          new VisualXhtmlViewRenderingContext(), table);
      NodeList cells = el(v, EXTRA, "row", 0).getElementsByTagNameNS(EXTRA, "cell");
      int columns = 0;
      // Columns are the sum of cell spans, where a missing cellspan counts as 1: (2 + 1) × 2 = 6.
      for (int i = 0; i < cells.getLength(); i++)
      {
         String span = ((Element) cells.item(i)).getAttributeNS(EXTRA, "cellspan");
         columns += span.isEmpty() ? 1 : Integer.parseInt(span);
      }
      assertEquals(6, columns);     // label slot (2) + input, twice
   }
}
