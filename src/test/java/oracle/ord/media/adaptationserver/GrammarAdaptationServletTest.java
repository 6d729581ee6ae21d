/*
 * Runs the grammar web app in embedded Jetty beside a static /files context that serves the test
 * grammars and a stylesheet, so the servlet fetches each grammar by URL from the same server. A
 * temporary override descriptor adds the init-param that maps the srgs to words pair to that
 * stylesheet. Each test sends git, got, gurl and om, and in some cases uid or lang. It then checks
 * the status, the content type and the converted text, and repeated failures must not exhaust the
 * servlet's parsers.
 */
package oracle.ord.media.adaptationserver;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jetty.runner.Runner;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The grammar servlet of 006's web app (/vgrammar) in Jetty; grammars are served from /files of
 * the same server. A test descriptor adds an XSL conversion srgs -> words as an init-param.
 */
class GrammarAdaptationServletTest {

    static Server server;
    static String base;
    static String files;
    static Path override;

    @BeforeAll
    static void start() throws Exception {
        // The stylesheet is found on the classpath, and its directory also becomes the /files
        // root, so the test grammars must sit beside it.
        URL xsl = GrammarAdaptationServletTest.class.getResource("words.xsl");
        // The override lives in a temporary file because addOverrideDescriptor takes a path; stop
        // deletes it.
        override = Files.createTempFile("vgrammar-override", ".xml");
        Files.writeString(override,
            "<web-app xmlns='http://xmlns.jcp.org/xml/ns/javaee' version='3.1' metadata-complete='true'>"
            + "<servlet><servlet-name>GrammarAdaptationServlet</servlet-name>"
            + "<init-param><param-name>grammar.adaptation.transform.srgs.words</param-name>"
            + "<param-value>" + xsl + "</param-value></init-param></servlet></web-app>");

        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        connector.setPort(0);
        server.addConnector(connector);
        WebAppContext webapp = new WebAppContext("006_oracle/src/main/webapp", "/oracle");
        webapp.setConfigurationClasses(Runner.__plusConfigurationClasses);
        webapp.addOverrideDescriptor(override.toString());
        ResourceHandler resources = new ResourceHandler();
        resources.setResourceBase(Path.of(xsl.toURI()).getParent().toString());
        ContextHandler filesContext = new ContextHandler("/files");
        filesContext.setHandler(resources);
        // Both contexts share one connector, and the collection dispatches each request by its
        // path prefix.
        server.setHandler(new ContextHandlerCollection(webapp, filesContext));
        server.start();
        base = "http://127.0.0.1:" + connector.getLocalPort() + "/oracle/vgrammar";
        files = "http://127.0.0.1:" + connector.getLocalPort() + "/files/";
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
        Files.deleteIfExists(override);
    }

    /** Status, content type and body of a GET of /vgrammar with the given parameters. */
    static String[] get(String... params) throws Exception {
        StringBuilder url = new StringBuilder(base);
        for (int i = 0; i < params.length; i += 2) {
            url.append(i == 0 ? '?' : '&').append(params[i]).append('=')
                .append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection con = (HttpURLConnection) new URL(url.toString()).openConnection();
        int status = con.getResponseCode();
        // getInputStream throws for error statuses, so 400 and above read getErrorStream instead,
        // which can be null when there is no body; that case gives an empty string.
        try (InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream()) {
            String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The content type can be null when the response sets none.
            return new String[] {String.valueOf(status), con.getContentType(), body};
        }
    }

    @Test
    void convertsXmlGrammarWithTheGatewayDriver() throws Exception {
        String[] r = get("git", "xml", "got", "Motorola", "gurl", files + "pizza.grxml",
                         "om", "application/x-gsl", "uid", "g7");
        // The body serves as the failure message, so a wrong status shows the servlet's own error
        // text.
        assertEquals("200", r[0], r[2]);
        assertTrue(r[1].startsWith("application/x-gsl"), r[1]);
        // The uid value is appended to the root rule's name in the output.
        assertTrue(r[2].startsWith(".RootGrammarg7 ( Pizza ) .Pizza (  ( i want )  [ "), r[2]);
        assertTrue(r[2].contains("( small )  { < size S > }"), r[2]);
        assertTrue(r[2].contains("(?(  ( please )  ))"), r[2]);

        // the driver class name, as the transformer's grammar URLs give it, works the same
        String[] byClass = get("git", "xml", "got", "oracle.panama.core.xform.vgd.MotorolaDriver",
                               "gurl", files + "pizza.grxml", "om", "application/x-gsl", "uid", "g7");
        // Only the bodies are compared; both requests must give the same converted grammar.
        assertEquals(r[2], byClass[2]);
    }

    @Test
    void convertsTheAlternativesOfADtmfGrammar() throws Exception {
        String[] r = get("git", "xml", "got", "Motorola", "gurl", files + "keys.grxml", "om", "application/x-gsl");
        assertEquals("200", r[0], r[2]);
        // Collapsing whitespace keeps the check to the alternatives and their order, not the
        // layout.
        assertEquals("[ ( 1 ) ( 2 ) ]", r[2].trim().replaceAll("\\s+", " "));
    }

    @Test
    void convertsByTheConfiguredStylesheetWithRequestParameters() throws Exception {
        String[] r = get("git", "srgs", "got", "words", "gurl", files + "pizza.grxml",
                         "om", "text/plain", "lang", "en-US");
        assertEquals("200", r[0], r[2]);
        // The lang request parameter reaches the stylesheet, which puts it before the words.
        assertEquals("en-US: small large please", r[2]);

        // no stylesheet for the pair (an xml grammar to a type without a driver): 404
        assertEquals("404", get("git", "xml", "got", "words", "gurl", files + "pizza.grxml")[0]);
    }

    @Test
    @Timeout(30)
    void missingGrammarIsNotFound() throws Exception {
        // more failures than the servlet pools parsers: each one gives its parser back
        for (int i = 0; i < 11; i++) {
            String[] r = get("git", "xml", "got", "VoiceGenie", "gurl", files + "missing.grxml");
            assertEquals("404", r[0]);
        }
    }
}
