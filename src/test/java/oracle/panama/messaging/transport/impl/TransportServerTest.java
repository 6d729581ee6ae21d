/*
 * Tests the transport server in a fixed order. Once per JVM it starts in process with GreenMail,
 * and the messenger app registers its listeners and the transport@localhost end point before
 * starting. Status and error callbacks share one queue, which statusOf reads in send order, and
 * incoming mail goes to a second queue. Later tests drive the TransientClient hook over one SMTP
 * session while the Sender is stopped, read the recipient chunk, run the server as a child JVM
 * until it quits, and hand the end point to a second messenger.
 */
package oracle.panama.messaging.transport.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import jakarta.mail.Transport;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import oracle.panama.messaging.common.Message;
import oracle.panama.messaging.common.MessageInfo;
import oracle.panama.messaging.common.MessagePart;
import oracle.panama.messaging.common.MultiPart;
import oracle.panama.messaging.transport.Destination;
import oracle.panama.messaging.transport.DeviceInfo;
import oracle.panama.messaging.transport.EndPoint;
import oracle.panama.messaging.transport.Listener;
import oracle.panama.messaging.transport.Messenger;
import oracle.panama.messaging.transport.SenderInfo;
import oracle.panama.messaging.transport.Status;
import oracle.panama.messaging.transport.TransportException;
import oracle.panama.messaging.transport.TransportLocator;

/**
 * The transport server of instance inst1 (its bundle: one email driver, the TransientClient hook)
 * as "TransportServer inst1" runs it, against a local mail server; an application sends and
 * receives mail through its Messenger.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TransportServerTest {

    static GreenMail mail;
    static Messenger app;
    /**
     * Status and error callbacks both land here as {id, status}, so a failure status is read the
     * same way as a success.
     */
    static final BlockingQueue<Object[]> statuses = new LinkedBlockingQueue<>();
    /**
     * Each incoming mail arrives here as {from, device info, to, message}.
     */
    static final BlockingQueue<Object[]> incoming = new LinkedBlockingQueue<>();

    @BeforeAll
    static void startServer() throws Exception {
        LocalTransport.start();
        mail = LocalMail.get();
        app = TransportLocator.getInstance().getMessagingController().getMessenger("app");
        app.setStatusListener((id, status) -> { statuses.add(new Object[] {id, status}); return Listener.SUCCEEDED; });
        app.setErrorListener((id, status) -> { statuses.add(new Object[] {id, status}); return Listener.SUCCEEDED; });
        app.setMessageListener((from, di, to, msg) -> { incoming.add(new Object[] {from, di, to, msg}); return Listener.SUCCEEDED; });
        // Mail to this address reaches the message listener, and the same address is the sender of
        // outgoing mail.
        app.addEndPoint(new EndPoint("transport@localhost", "Email"));
        app.start();
    }

    /**
     * Waits up to 600 rounds of 100 ms, about a minute. If the text never appears, it fails with
     * the whole output.
     */
    static void waitFor(StringBuffer out, String text) throws InterruptedException {
        for (int i = 0; i < 600 && out.indexOf(text) < 0; i++) {
            Thread.sleep(100);
        }
        assertTrue(out.indexOf(text) >= 0, out.toString());
    }

    /**
     * Sends by Email from transport@localhost and returns the message id that later statuses
     * carry.
     */
    static String send(String to, Message msg) throws Exception {
        Destination dest = new Destination();
        dest.setAddress(to);
        DeviceInfo di = new DeviceInfo();
        di.setDeliveryType("Email");
        dest.setDeviceInfo(di);
        dest.setMessageInfo(new MessageInfo());
        SenderInfo si = new SenderInfo();
        si.setDeliveryType("Email");
        si.setFromAddress("transport@localhost");
        return app.send(dest, si, msg, null);
    }

    /**
     * Takes the next status within 20 seconds and checks that it belongs to the id, so each send
     * must be awaited before the next.
     */
    static Status statusOf(String id) throws InterruptedException {
        Object[] s = statuses.poll(20, TimeUnit.SECONDS);
        assertEquals(id, s[0]);
        return (Status) s[1];
    }

    static MimeMessage lastMailTo(String address) throws Exception {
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
    @Order(1)
    void sendsTextAndMultipartMailAndReportsFailure() throws Exception {
        Message text = new Message();
        text.setSubject("Hello");
        text.setContentType("text/plain");
        text.setContent("first message");
        String id = send("alice@localhost", text);
        assertEquals(Status.DELIVERY_TO_SERVER_SUCCESS, statusOf(id).getType());
        MimeMessage m = lastMailTo("alice@localhost");
        assertEquals("Hello", m.getSubject());
        assertEquals("transport@localhost", m.getFrom()[0].toString());
        assertEquals("first message", GreenMailUtil.getBody(m).trim());

        MultiPart parts = new MultiPart();
        MessagePart body = new MessagePart();
        body.setContentType("text/plain");
        body.setContent("see the picture");
        MessagePart picture = new MessagePart();
        picture.setContentType("image/gif");
        picture.setFileName("dot.gif");
        picture.setContent(new byte[] {'G', 'I', 'F', '8', '9', 'a'});
        parts.addMessagePart(body);
        parts.addMessagePart(picture);
        Message multi = new Message();
        multi.setSubject("Picture");
        multi.setContentType("multipart/mixed");
        multi.setContent(parts);
        id = send("bob@localhost", multi);
        assertEquals(Status.DELIVERY_TO_SERVER_SUCCESS, statusOf(id).getType());
        MimeMultipart mm = (MimeMultipart) lastMailTo("bob@localhost").getContent();
        assertEquals(2, mm.getCount());
        assertEquals("see the picture", ((String) mm.getBodyPart(0).getContent()).trim());
        assertEquals("dot.gif", mm.getBodyPart(1).getFileName());

        // An address that is not valid fails, and its status text must say the mail was not sent.
        id = send("no such address@", text);
        Status failed = statusOf(id);
        assertEquals(Status.DELIVERY_TO_SERVER_FAILURE, failed.getType());
        assertTrue(failed.getContent().contains("not sent"), failed.getContent());
    }

    @Test
    @Order(2)
    void mailToAnEndPointReachesTheApplication() throws Exception {
        // The mail goes straight through GreenMail's SMTP server to the end point, without passing
        // through the transport.
        GreenMailUtil.sendTextEmail("transport@localhost", "carol@localhost", "Question", "are you there?", mail.getSmtp().getServerSetup());
        Object[] in = incoming.poll(20, TimeUnit.SECONDS);
        // The listener receives the sender, device info, end point address and message, in that
        // order.
        assertEquals("carol@localhost", in[0]);
        assertEquals("Email", ((DeviceInfo) in[1]).getDeliveryType());
        assertEquals("transport@localhost", in[2]);
        Message msg = (Message) in[3];
        assertEquals("Question", msg.getSubject());
        assertEquals("are you there?", ((String) msg.getContent()).trim());
    }

    @Test
    @Order(3)
    void transientClientAnswersEachMailOfOneSessionReversed() throws Exception {
        String[] senders = {"dave", "erin", "frank", "grace", "heidi"};
        // the replies wait in their queue until the hook has answered all five, as behind a slow mail server
        Sender.getInstance().stop();
        // All five mails go over one SMTP connection.
        try (Transport smtp = GreenMailUtil.getSession(mail.getSmtp().getServerSetup()).getTransport("smtp")) {
            smtp.connect();
            for (String s : senders) {
                MimeMessage m = GreenMailUtil.createTextEmail("echo@localhost", s + "@localhost", "Echo " + s, "stressed " + s, mail.getSmtp().getServerSetup());
                smtp.sendMessage(m, m.getAllRecipients());
            }
            // This gives the hook three seconds to read the mails and queue its answers before
            // sending resumes.
            Thread.sleep(3000);
        } finally {
            Sender.getInstance().start();
        }
        for (String s : senders) {
            MimeMessage reply = lastMailTo(s + "@localhost");
            assertEquals("Re: Echo " + s, reply.getSubject());
            assertEquals("echo@localhost", reply.getFrom()[0].toString());
            // Each reply is its mail body reversed: "stressed ab" becomes "ba desserts".
            assertEquals(new StringBuilder(s).reverse() + " desserts", GreenMailUtil.getBody(reply).trim());
        }
    }

    @Test
    @Order(4)
    void recipientChunkIsReadUnderTheKeyTheBundleUses() {
        // The controller's recipient chunk must come out as 100 from the bundle.
        assertEquals(100, ControllerImpl.getInstance().getChunk());
    }

    @Test
    @Order(5)
    void serverStartsWithTheBundlesDriverAndEndsOnQuit() throws Exception {
        // the README's class path: the shipped bundle, without the tests' classes (their mail server would keep the JVM alive)
        String cp = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
            .filter(e -> !e.endsWith("test-classes")).collect(Collectors.joining(File.pathSeparator));
        // Standard error is merged into standard output, so one reader sees everything the child
        // prints.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", cp,
            TransportServer.class.getName(), "inst1").redirectErrorStream(true).start();
        OutputStream in = p.getOutputStream();
        // Answers the TransientClient hook's prompts for name, delivery type and incoming address.
        in.write("echo\nEmail\necho@localhost\n".getBytes());
        in.flush();
        // StringBuffer is synchronized, so the reader thread can append while waitFor reads.
        StringBuffer out = new StringBuffer();
        Thread reader = new Thread(() -> {
            try (InputStream o = p.getInputStream()) {
                // Each byte becomes one char, which is enough for the ASCII messages the test
                // looks for.
                for (int c; (c = o.read()) >= 0;) {
                    out.append((char) c);
                }
            } catch (java.io.IOException e) {
            }
        });
        // As a daemon, the reader cannot keep the test JVM alive if the child hangs.
        reader.setDaemon(true);
        reader.start();
        try {
            waitFor(out, "Enter \"quit\" to quit");
            assertTrue(out.indexOf("transport.driver.sendingenabled: email") >= 0, out.toString());
            assertTrue(out.indexOf("Transport server instance inst1 started") >= 0, out.toString());
            // Typing quit must end the child within 30 seconds.
            in.write("quit\n".getBytes());
            in.flush();
            assertTrue(p.waitFor(30, TimeUnit.SECONDS), out.toString());
        } finally {
            // destroy ends the child if an assertion failed before it quit.
            p.destroy();
        }
    }

    @Test
    @Order(6)
    void endPointPassesToAnotherMessengerAfterAFailedStartAndAStop() throws Exception {
        BlockingQueue<Object[]> got = new LinkedBlockingQueue<>();
        Messenger next = TransportLocator.getInstance().getMessagingController().getMessenger("next");
        next.setMessageListener((from, di, to, msg) -> { got.add(new Object[] {from, msg}); return Listener.SUCCEEDED; });
        // an address over 64 characters fails the start; once the end point is corrected, the start succeeds
        next.addEndPoint(new EndPoint("x".repeat(65) + "@localhost", "Email"));
        assertThrows(TransportException.class, next::start);
        // Removes the bad end point so that the next start uses only the corrected one.
        next.removeAllEndPoints();
        next.addEndPoint(new EndPoint("transport@localhost", "Email"));
        // Stopping the app messenger frees the end point for the next messenger to take.
        app.stop();
        try {
            next.start();
            GreenMailUtil.sendTextEmail("transport@localhost", "judy@localhost", "Handover", "for the next one", mail.getSmtp().getServerSetup());
            Object[] in = got.poll(20, TimeUnit.SECONDS);
            assertNotNull(in);
            assertEquals("judy@localhost", in[0]);
            next.stop();
        } finally {
            // The app messenger restarts even on failure and takes the end point back.
            app.start();
        }
    }
}
