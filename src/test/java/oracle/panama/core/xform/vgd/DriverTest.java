/*
 * Checks the voice grammar drivers: Cache.getDriver loads a driver by its class name and keeps one
 * instance for each name. The tests turn plain text into gateway grammars with TextToGrammar,
 * whose single resulting node xml serializes, and turn an SRGS document into GSL or SRGS output
 * with XMLToGrammar and ExtXMLToGrammar. The expected strings pin each gateway's format exactly.
 */
package oracle.panama.core.xform.vgd;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLNode;

import org.junit.jupiter.api.Test;
import org.w3c.dom.NodeList;

/** The grammar drivers from the cache, each with its gateway's grammar format. */
class DriverTest {

    /**
     * Drivers are looked up by fully qualified class name, so every lookup starts with this
     * package.
     */
    static final String PACKAGE = "oracle.panama.core.xform.vgd.";

    /**
     * The grammar covers alternatives with tags, an optional item (repeat 0-1), a rule reference
     * and a fixed repeat of 2, which appear below as [ ], ?( ), Crust:crust and a doubled thin.
     */
    static final String SRGS =
        "<grammar xmlns='http://www.w3.org/2001/06/grammar' root='size' mode='voice'>"
        + "<rule id='size' scope='public'>I want <one-of><item>small<tag>size=S</tag></item>"
        + "<item>large<tag>size=L</tag></item></one-of><item repeat='0-1'>please</item>"
        + " <ruleref uri='#crust'/></rule><rule id='crust'><item repeat='2'>thin</item></rule></grammar>";

    static String xml(NodeList grammars) throws Exception {
        // Each conversion must produce exactly one grammar node; print writes it as XML text.
        assertEquals(1, grammars.getLength());
        StringWriter w = new StringWriter();
        ((XMLNode) grammars.item(0)).print(new PrintWriter(w));
        return w.toString();
    }

    /**
     * Each call parses the SRGS text again, so every conversion gets its own document.
     */
    static XMLDocument srgs() throws Exception {
        DOMParser parser = new DOMParser();
        parser.parse(new ByteArrayInputStream(SRGS.getBytes(StandardCharsets.UTF_8)));
        return parser.getDocument();
    }

    @Test
    void cacheKeepsOneDriverPerClass() throws Exception {
        Driver motorola = Cache.getDriver(PACKAGE + "MotorolaDriver");
        assertSame(motorola, Cache.getDriver(PACKAGE + "MotorolaDriver"));
        assertInstanceOf(MotorolaDriver.class, motorola);
        assertNotSame(motorola, Cache.getDriver(PACKAGE + "VerascapeDriver"));
        // An unknown class name fails with ClassNotFoundException and does not fall back to a
        // default driver.
        assertThrows(ClassNotFoundException.class, () -> Cache.getDriver(PACKAGE + "NoSuchDriver"));
    }

    @Test
    void textGrammarsPerGateway() throws Exception {
        // The phrase is lower-cased and wrapped in generated root and rule names built from the id
        // g1.
        assertEquals("<grammar type=\"application/x-gsl\">.RootGrammarg1IUID ( G1RUID ) G1RUID (  ( main menu )  ) </grammar>",
            xml(Cache.getDriver(PACKAGE + "MotorolaDriver").TextToGrammar("Main Menu", "link", "voice", "g1")));
        // For Motorola DTMF the hyphen is dropped, so 1-2 # becomes 12 #.
        assertEquals("<dtmf>12 #</dtmf>",
            xml(Cache.getDriver(PACKAGE + "MotorolaDriver").TextToGrammar("1-2 #", "link", "dtmf", "g1")));
        assertEquals("<grammar type=\"application/x-voicegenie-nuance\">.RootGrammarg1IUID ( G1RUID )  { &lt; g1IUIDDummySlot \"\" &gt; } G1RUID (  ( main menu )  ) </grammar>",
            xml(Cache.getDriver(PACKAGE + "VoiceGenieDriver").TextToGrammar("Main Menu", "link", "voice", "g1")));
        // Verascape spells each key as a word, so 1*# becomes dtmf-1 dtmf-star dtmf-pound.
        assertEquals("<grammar type=\"application/x-gsl\">.RootGrammarg1IUID ( G1RUID ) G1RUID (  ( dtmf-1 dtmf-star dtmf-pound )  ) </grammar>",
            xml(Cache.getDriver(PACKAGE + "VerascapeDriver").TextToGrammar("1*#", "link", "dtmf", "g1")));

        Driver speechGenie = Cache.getDriver(PACKAGE + "SpeechGenieDriver");
        assertEquals("2.0", speechGenie.VoiceXMLVersion());
        // A VoiceXML 2.0 driver writes DTMF as an SRGS grammar element with mode dtmf.
        assertEquals("<grammar mode=\"dtmf\" root=\"g1RUID\"><rule id=\"g1RUID\">1</rule></grammar>",
            xml(speechGenie.TextToGrammar("1", "link", "dtmf", "g1")));
        // the default driver: VoiceXML 1.0, dtmf grammars as dtmf elements
        assertEquals("<dtmf root=\"g1RUID\"><rule id=\"g1RUID\">1</rule></dtmf>",
            xml(Cache.getDriver(PACKAGE + "XSLDriver").TextToGrammar("1", "link", "dtmf", "g1")));
    }

    @Test
    void xmlGrammarsToGatewayFormats() throws Exception {
        Driver motorola = Cache.getDriver(PACKAGE + "MotorolaDriver");
        String gsl = ".RootGrammarg2 ( Size ) .Size (  ( i want )  [  (  ( small )  { < size S > }  )"
            + "  (  ( large )  { < size L > }  )  ]  (  (?(  ( please )  ))  )  ( Crust:crust )  )"
            + " Crust (  (  (  ( thin )  )  (  ( thin )  )  )  ) ";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The root rule size turns into .Size, and the referenced rule crust into Crust.
        motorola.XMLToGrammar("size", "field", "g2", srgs(), out);
        assertEquals(gsl, out.toString(StandardCharsets.UTF_8));
        // inline, the same text inside a grammar element
        assertEquals(gsl, ((org.w3c.dom.Element) motorola.ExtXMLToGrammar("size", "field", "g2",
            srgs().getDocumentElement()).item(0)).getTextContent());

        // For a voice grammar the VoiceGenie driver maps the GSL MIME type to its Nuance type.
        assertEquals("application/x-voicegenie-nuance",
            Cache.getDriver(PACKAGE + "VoiceGenieDriver").TranslatedMIMEType("voice", "application/x-gsl"));
        // SRGS stays SRGS XML for a VoiceXML 2.0 gateway
        out.reset();
        Cache.getDriver(PACKAGE + "SpeechGenieDriver").XMLToGrammar("size", "field", "g2", srgs(), out);
        assertTrue(out.toString(StandardCharsets.UTF_8).startsWith(
            "<grammar xmlns=\"http://www.w3.org/2001/06/grammar\" mode=\"voice\" root=\"size\">"));
    }
}
