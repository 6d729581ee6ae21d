/*
 * Runs the XMS simple sender end to end. The push gateway web app is served by an embedded Jetty
 * on a free loopback port, a JDK HttpServer serves one HTML page, and outgoing mail lands in the
 * GreenMail instance from LocalMail. The static fields hold these servers so start() can open them
 * before the test and stop() can close them afterwards. The test sends text, a parsed XML document
 * and a URL, then polls the mailbox and the message status until each arrives.
 */
package oracle.panama.messaging.xms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.sun.net.httpserver.HttpServer;

import jakarta.mail.internet.MimeMessage;
import oracle.panama.messaging.transport.impl.LocalMail;
import oracle.panama.messaging.transport.impl.LocalTransport;

/**
 * An XMS simple sender on the push gateway (007's web app in Jetty): text, an XML document and a
 * page fetched over HTTP go out as mail, with their content type guessed.
 */
class XMSFactoryTest {

    static GreenMail mail;
    static Server jetty;
    static HttpServer pages;
    static String gateway;

    @BeforeAll
    static void start() throws Exception {
        LocalTransport.start();
        mail = LocalMail.get();
        jetty = new Server();
        ServerConnector connector = new ServerConnector(jetty);
        connector.setHost("127.0.0.1");
        // Port 0 lets the system pick a free port. getLocalPort() reports the chosen port only
        // once Jetty has started, so the gateway URL must be built after jetty.start().
        connector.setPort(0);
        jetty.addConnector(connector);
        // The web app directory is a relative path, so it resolves against the working directory
        // the tests run from.
        jetty.setHandler(new WebAppContext("007_oracle/src/main/webapp", "/omd"));
        jetty.start();
        gateway = "http://127.0.0.1:" + connector.getLocalPort() + "/omd/services/PushRouter-test";
        pages = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Serves a fixed text/html body with its exact length. The test later looks for this
        // body's text in the mail sent for the URL.
        pages.createContext("/page", ex -> {
            byte[] b = "<html><body>news of the day</body></html>".getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "text/html");
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        pages.start();
    }

    @AfterAll
    static void stop() throws Exception {
        jetty.stop();
        pages.stop(0);
    }

    /**
     * Delivery is asynchronous. This polls the received messages every 100 ms, up to 200 times
     * (about 20 seconds), and returns the first one whose first recipient equals the address;
     * otherwise it fails the test.
     */
    static MimeMessage mailTo(String address) throws Exception {
        for (int i = 0; i < 200; i++) {
            for (MimeMessage m : mail.getReceivedMessages()) {
                if (m.getAllRecipients()[0].toString().equals(address)) {
                    return m;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no mail to " + address);
    }

    @Test
    void simpleSenderSendsTextDocumentAndUrl() throws Exception {
        XMSSimpleSender xms = XMSFactory.createXMSSimpleSender(gateway, "erin", "secret");
        // Email deliveries then carry this From address, which is checked below.
        xms.addDeliveryType("Email", "xms@localhost");

        // Only this first send's ids are kept; they drive the status check at the end.
        String[] ids = xms.sendMsg(new String[] {"email:xms-text@localhost"}, "Text", "plain words");
        assertEquals(1, ids.length);
        MimeMessage m = mailTo("xms-text@localhost");
        assertEquals("xms@localhost", m.getFrom()[0].toString());
        assertTrue(m.getContentType().startsWith("text/plain"), m.getContentType());
        assertEquals("plain words", GreenMailUtil.getBody(m).trim());

        // A DOM document payload is expected to go out with the mobile XML content type, not as
        // plain text.
        xms.sendMsg(new String[] {"email:xms-doc@localhost"}, "Document",
            XMSUtil.getInstance().parseDocument("<SimpleResult><SimpleText><SimpleTextItem>hi</SimpleTextItem></SimpleText></SimpleResult>"));
        m = mailTo("xms-doc@localhost");
        assertTrue(m.getContentType().startsWith("text/vnd.oracle.mobilexml"), m.getContentType());
        assertTrue(GreenMailUtil.getBody(m).contains("SimpleTextItem"), GreenMailUtil.getBody(m));

        // A URL payload is fetched from the local page server, and its HTML body is mailed typed
        // as XHTML+XForms.
        xms.sendMsg(new String[] {"email:xms-url@localhost"}, "Page",
            new URL("http://127.0.0.1:" + pages.getAddress().getPort() + "/page"));
        m = mailTo("xms-url@localhost");
        assertTrue(m.getContentType().startsWith("application/vnd.oracle.xhtml+xforms"), m.getContentType());
        assertTrue(GreenMailUtil.getBody(m).contains("news of the day"));

        // Status changes only after delivery. This polls up to 100 times at 100 ms until the
        // status mentions delivered, then requires the exact key.
        String[] st = xms.getStatus(ids);
        for (int i = 0; i < 100 && !st[0].contains("delivered"); i++) {
            Thread.sleep(100);
            st = xms.getStatus(ids);
        }
        assertEquals(1, st.length);
        assertEquals("transport.message.sending.delivered", st[0]);
    }
}
