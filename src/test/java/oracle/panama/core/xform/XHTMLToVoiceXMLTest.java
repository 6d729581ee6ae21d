/*
 * Turns XHTML+XForms view documents into VoiceXML and checks the result with XPath. transform
 * parses the view.xml resource or inline text with the Oracle DOM parser, runs the document
 * element through an RtTransformer that writes VoiceXML text, and parses that text again. text and
 * element then query the VoiceXML root. The tests cover the base XHTMLToVoiceXML, the Motorola,
 * VoiceGenie and Verascape subclasses, and the XMLToGrammar method called directly.
 */
package oracle.panama.core.xform;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import oracle.panama.rt.xform.RtTransformer;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLNode;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** XHTML+XForms view documents to VoiceXML, by the base transformer and the gateway subclasses. */
class XHTMLToVoiceXMLTest {

    /**
     * Each call uses a fresh parser and returns the whole document.
     */
    static XMLDocument parse(InputStream in) throws Exception {
        DOMParser parser = new DOMParser();
        parser.parse(in);
        return parser.getDocument();
    }

    /** Transforms the view document (view.xml, or the given text) and parses the VoiceXML. */
    static XMLNode transform(RtTransformer transformer, String view) throws Exception {
        // A null view selects view.xml, which is looked up next to this class in its package.
        XMLDocument doc = view == null
            ? parse(XHTMLToVoiceXMLTest.class.getResourceAsStream("view.xml"))
            : parse(new ByteArrayInputStream(view.getBytes(StandardCharsets.UTF_8)));
        StringWriter out = new StringWriter();
        transformer.transform(doc.getDocumentElement(), out);
        // The output is parsed again, so it must be well-formed XML; the root element is returned,
        // so every XPath below is relative to the VoiceXML root.
        return (XMLNode) parse(new ByteArrayInputStream(out.toString().getBytes(StandardCharsets.UTF_8)))
            .getDocumentElement();
    }

    static String text(XMLNode vxml, String xpath) throws Exception {
        NodeList nodes = vxml.selectNodes(xpath);
        // Fails with the XPath as the message when nothing matches; only the first match is
        // returned.
        assertTrue(nodes.getLength() > 0, xpath);
        return nodes.item(0).getTextContent();
    }

    static Element element(XMLNode vxml, String xpath) throws Exception {
        // Unlike text, there is no assertion here, so a missing node gives null.
        return (Element) vxml.selectNodes(xpath).item(0);
    }

    @Test
    void transformsViewIntoVoiceXML() throws Exception {
        XMLNode vxml = transform(new XHTMLToVoiceXML(), null);

        assertEquals("1.0", ((Element) vxml).getAttribute("version"));
        assertEquals("Welcome to the pizza shop.", text(vxml, "form/field/prompt"));
        // the link list is a menu of choices
        assertEquals("Main choices", text(vxml, "menu/prompt"));
        // The choice is found by the URL in its next attribute, checking both the link target and
        // its spoken text.
        assertEquals("Opening hours", text(vxml, "menu/choice[@next='http://127.0.0.1/hours']"));
        // the input asks for its label and takes its SRGS grammar from the grammar servlet
        Element name = element(vxml, "form/field[prompt='Your name']");
        String src = ((Element) ((XMLNode) name).selectNodes("grammar").item(0)).getAttribute("src");
        // The grammar source is the URL-encoded grammar URL plus the input type and the driver
        // class name for the gateway.
        assertTrue(src.startsWith("/vgrammar?gurl=http%3A%2F%2F127.0.0.1%2Fapp%2Fnames.grxml&git=xml"
            + "&got=oracle.panama.core.xform.vgd.XSLDriver&"), src);
        // the select1 offers its items, the submit trigger is a voice link
        assertEquals("Large", text(vxml, "form/field[prompt='Size']/option[@value='L']"));
        assertEquals("Order", text(vxml, "form/link/grammar"));
        // the main menu link speaks the bundle's phrase; events are caught per control
        assertEquals("main menu", text(vxml, "link[@event='main-menu']/grammar"));
        // Exactly one nomatch catch per field shows that events are handled once for each control.
        assertEquals(1, vxml.selectNodes("form/field[prompt='Size']/catch[@event='nomatch']").getLength());
        assertEquals(1, vxml.selectNodes("form[@id='xxxxxEventHandlerForm']").getLength());
    }

    @Test
    void gatewaysWriteTheirGrammarFormats() throws Exception {
        XMLNode motorola = transform(new Motorola(), null);
        // Motorola writes the trigger's grammar inline as GSL text.
        assertEquals("( order )", text(motorola, "form/link/grammar[@type='application/x-gsl']"));
        assertTrue(element(motorola, "form/field[prompt='Your name']/grammar").getAttribute("src")
            .contains("&got=oracle.panama.core.xform.vgd.MotorolaDriver&om=application%2Fx-gsl&"));

        XMLNode voiceGenie = transform(new VoiceGenie(), null);
        // The backreference \1 requires the slot name to repeat the same word that follows .AG.
        assertTrue(text(voiceGenie, "link[@event='main-menu']/grammar[@type='application/x-voicegenie-nuance']")
            .matches("\\.AG(\\w+) \\( main menu \\) \\{ < \\1DummySlot \"\" > \\} "));
        assertTrue(element(voiceGenie, "form/field[prompt='Your name']/grammar").getAttribute("src")
            .contains("&got=oracle.panama.core.xform.vgd.VoiceGenieDriver&"));

        XMLNode verascape = transform(new Verascape(), null);
        // Verascape uses GSL as well, but with its own driver class in the grammar URL.
        assertEquals("( main menu )", text(verascape, "link[@event='main-menu']/grammar[@type='application/x-gsl']"));
        assertTrue(element(verascape, "form/field[prompt='Your name']/grammar").getAttribute("src")
            .contains("&got=oracle.panama.core.xform.vgd.VerascapeDriver&"));
    }

    @Test
    void dtmfGrammarTokensKeepTheirKeys() throws Exception {
        // A DTMF-mode SRGS grammar whose token includes the # key.
        XMLDocument srgs = parse(new ByteArrayInputStream(("<grammar xmlns='http://www.w3.org/2001/06/grammar'"
            + " mode='dtmf' root='pin'><rule id='pin'><token>1 2 #</token></rule></grammar>")
            .getBytes(StandardCharsets.UTF_8)));
        Element in = srgs.getDocumentElement();
        // The '#' must come through the conversion unchanged for both gateways, and trim removes
        // the whitespace around the converted text.
        assertEquals("1 2 #", new Motorola().XMLToGrammar("pin", "field", "g1", "inline", in, srgs)
            .getTextContent().trim());
        assertEquals("1 2 #", new VoiceGenie().XMLToGrammar("pin", "field", "g1", "inline", in, srgs)
            .getTextContent().trim());
    }

    @Test
    void documentWithoutHead() throws Exception {
        XMLNode vxml = transform(new XHTMLToVoiceXML(),
            "<html xmlns='http://www.w3.org/1999/xhtml' xmlns:m='urn:oracle:iasw-internal:mxml.1.0'>"
            + "<body m:uid='b1'><p>Hello</p></body></html>");
        assertEquals("Hello", text(vxml, "form/field/prompt"));
        // not re-entered: the event handler form follows the body's dialogs
        assertEquals("xxxxxEventHandlerForm", element(vxml, "form[last()]").getAttribute("id"));
    }
}
