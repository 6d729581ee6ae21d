/*
 * Drives the Push and PushLite clients end to end: start() brings up the in-process transport
 * server, GreenMail and the push web app in Jetty on a free loopback port, and the tests send
 * packets and then wait for the mail and the delivery status. The callback test also posts a
 * forged status to the listener socket. The remaining tests marshall values with the type mappings
 * declared in the gateway's deployment descriptor and unmarshall them again, checking that content
 * and headers survive.
 */
package oracle.panama.messaging.push;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.soap.Constants;
import org.apache.soap.encoding.SOAPMappingRegistry;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.RPCConstants;
import org.apache.soap.rpc.SOAPContext;
import org.apache.soap.server.DeploymentDescriptor;
import org.apache.soap.util.xml.NSStack;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import jakarta.mail.internet.MimeMessage;
import oracle.panama.messaging.common.EncodedSMS;
import oracle.panama.messaging.common.EncodedSMSSegment;
import oracle.panama.messaging.common.Message;
import oracle.panama.messaging.common.MessagePart;
import oracle.panama.messaging.common.MultiPart;
import oracle.panama.messaging.common.SyncOTASetting;
import oracle.panama.messaging.common.VCalendar;
import oracle.panama.messaging.common.VCard;
import oracle.panama.messaging.common.ems.EMSMessage;
import oracle.panama.messaging.common.ems.EMSService;
import oracle.panama.messaging.common.ems.LargeAnimation;
import oracle.panama.messaging.common.ems.LargePicture;
import oracle.panama.messaging.common.ems.PredefinedAnimation;
import oracle.panama.messaging.common.ems.PredefinedSound;
import oracle.panama.messaging.common.ems.SmallAnimation;
import oracle.panama.messaging.common.ems.SmallPicture;
import oracle.panama.messaging.common.ems.TextFormating;
import oracle.panama.messaging.common.ems.UserDefinedSound;
import oracle.panama.messaging.common.ems.VCalService;
import oracle.panama.messaging.common.ems.VCardService;
import oracle.panama.messaging.common.ems.VariablePicture;
import oracle.panama.messaging.common.mms.MM1Notification;
import oracle.panama.messaging.common.mms.MM7Submit;
import oracle.panama.messaging.push.server.PushServer;
import oracle.panama.messaging.transport.impl.LocalMail;
import oracle.panama.messaging.transport.impl.LocalTransport;

/**
 * Push and PushLite clients, in process and over SOAP to the push gateway (007's web app in
 * Jetty), sending mail through the transport server to the local mail server.
 */
class PushTest {

    /**
     * This is the shared mail server whose received messages the tests search.
     */
    static GreenMail mail;
    static Server jetty;
    /**
     * SOAP endpoint of the push router, built once the Jetty port is known.
     */
    static String gateway;

    @BeforeAll
    static void start() throws Exception {
        // Mail from either client travels through this transport server to GreenMail, so it must
        // be running before any test sends.
        LocalTransport.start();
        mail = LocalMail.get();
        jetty = new Server();
        ServerConnector connector = new ServerConnector(jetty);
        connector.setHost("127.0.0.1");
        // Port 0 lets the system choose a free port, which is read back after start.
        connector.setPort(0);
        jetty.addConnector(connector);
        // The web app directory resolves against the working directory, so the tests must run from
        // the directory that holds it.
        jetty.setHandler(new WebAppContext("007_oracle/src/main/webapp", "/omd"));
        jetty.start();
        gateway = "http://127.0.0.1:" + connector.getLocalPort() + "/omd/services/PushRouter-test";
    }

    @AfterAll
    static void stop() throws Exception {
        jetty.stop();
    }

    /**
     * Polls every 100 ms for up to 200 rounds, about 20 seconds, and returns the first message
     * whose first recipient is the address. Each test therefore uses addresses that no other test
     * sends to.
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

    /**
     * Builds a one-recipient packet with the subject Push, sent by Email from push@localhost to
     * the given address.
     */
    static Packet packet(String to, String text) {
        EmailAddressData rcpt = new EmailAddressData(to);
        rcpt.setPrimaryTransportType("Email");
        Packet pkt = new Packet();
        pkt.addRecipient(rcpt);
        EmailAddressData from = new EmailAddressData("push@localhost");
        from.setPrimaryTransportType("Email");
        pkt.setFrom(from);
        Message msg = new Message();
        msg.setSubject("Push");
        msg.setContent(text);
        pkt.setMessage(msg);
        return pkt;
    }

    /**
     * Polls up to 100 more times, 100 ms apart, and returns the last status read even if it never
     * reached success, so the caller's assertion reports the actual type.
     */
    static Status delivered(Push push, WorkOrder wo) throws Exception {
        Status st = push.getStatus(wo);
        for (int i = 0; i < 100 && st.getType() != Status.DELIVERY_TO_SERVER_SUCCESS; i++) {
            Thread.sleep(100);
            st = push.getStatus(wo);
        }
        return st;
    }

    @Test
    void pushSendsInProcessAndOverSoap() throws Exception {
        // A null URL makes Push work in process; the gateway URL sends the same calls over SOAP.
        for (String url : new String[] {null, gateway}) {
            // The mode prefix keeps the two rounds' addresses apart, so mailTo cannot find
            // first-round mail during the second round.
            String who = url == null ? "local" : "soap";
            Push push = new Push(url, "alice", "secret");
            WorkOrder[] wo = push.send(packet(who + "-send@localhost", "sent by send"));
            assertEquals(1, wo.length);
            assertEquals("Email", wo[0].getTransport());
            assertEquals("sent by send", GreenMailUtil.getBody(mailTo(who + "-send@localhost")).trim());
            assertEquals(Status.DELIVERY_TO_SERVER_SUCCESS, delivered(push, wo[0]).getType());

            wo = push.sendMsg(packet(who + "-sendmsg@localhost", "sent by sendMsg"));
            assertEquals(who + "-sendmsg@localhost", wo[0].getAddress().getAddress());
            assertEquals("push@localhost", mailTo(who + "-sendmsg@localhost").getFrom()[0].toString());
            assertEquals(Status.DELIVERY_TO_SERVER_SUCCESS, delivered(push, wo[0]).getType());
            // The array form of getStatus must report the same message as the work order.
            assertEquals(wo[0].getMessageID(), push.getStatus(wo)[0].getMessageID());

            assertTrue(Arrays.asList(push.getSupportedTransports()).contains("Email"));
            assertEquals(PushServer.VERSION, push.getServerVersion());
        }
    }

    @Test
    void pushLiteSendsTextAndAnswersStatus() throws Exception {
        PushLite lite = new PushLite(gateway, "bob", "secret");
        // Addresses carry a transport prefix, and the mail is expected at the address in the
        // second array.
        String[] ids = lite.send(new String[] {"email:push@localhost"}, new String[] {"email:lite@localhost"}, "hello lite");
        assertEquals(1, ids.length);
        assertEquals("hello lite", GreenMailUtil.getBody(mailTo("lite@localhost")).trim());
        String st = lite.getStatus(ids[0]);
        // The status comes back as a comma-separated string; the loop waits about 10 seconds for
        // one beginning with "1 ,".
        for (int i = 0; i < 100 && !st.startsWith("1 ,"); i++) {
            Thread.sleep(100);
            st = lite.getStatus(ids[0]);
        }
        // The status string must end with the transport and the recipient.
        assertTrue(st.startsWith("1 ,") && st.endsWith(",Email ,lite@localhost"), st);
        // An unknown id gets an error line back rather than an exception.
        assertEquals("-32 ,unknown message id", lite.getStatus(new String[] {"nosuch"})[0]);
    }

    @Test
    void statusCallbackReachesTheListenerAndRefusesOtherUsers() throws Exception {
        int port;
        // Opening and closing a server socket on port 0 finds a port for the status listener to
        // bind.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        BlockingQueue<Status> heard = new LinkedBlockingQueue<>();
        Push push = new Push(gateway, "carol", "secret");
        push.setStatusListener(heard::add, "127.0.0.1", port);
        WorkOrder[] wo = push.send(packet("callback@localhost", "with callback"));
        // Waits up to 20 seconds for the listener to be called with the status of the message just
        // sent.
        Status st = heard.poll(20, TimeUnit.SECONDS);
        assertEquals(wo[0].getMessageID(), st.getMessageID());
        assertEquals(Status.DELIVERY_TO_SERVER_SUCCESS, st.getType());

        try (Socket s = new Socket("127.0.0.1", port)) {
            // This form post names a user other than the listener's owner, so the listener must
            // refuse it.
            String body = "type=status&version=1.00&username=mallory&message_id=x&status_code=1";
            OutputStream out = s.getOutputStream();
            out.write(("POST / HTTP/1.0\r\nContent-Type: application/x-www-form-urlencoded\r\nContent-Length: "
                + body.length() + "\r\n\r\n" + body).getBytes());
            out.flush();
            InputStream in = s.getInputStream();
            // Only the status line is checked. readAllBytes returns once the listener closes the
            // connection.
            assertTrue(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1).startsWith("HTTP/1.0 400"));
        }
        push.removeStatusListener();
    }

    /** Marshalls a value with the gateway's type mappings and reads it back. */
    static Object throughSoap(SOAPMappingRegistry smr, Object value) throws Exception {
        SOAPContext ctx = new SOAPContext();
        // The server version travels in the context that both marshall and unmarshall receive.
        ctx.setProperty("_PUSH_SERVER_VERSION", PushServer.VERSION);
        StringWriter w = new StringWriter();
        // The root declares the xsi, xsd and SOAP-ENC prefixes that the marshalled element uses,
        // so the text parses as namespaced XML.
        w.write("<root xmlns:xsi=\"" + Constants.NS_URI_2001_SCHEMA_XSI + "\" xmlns:xsd=\"" + Constants.NS_URI_2001_SCHEMA_XSD
            + "\" xmlns:SOAP-ENC=\"" + Constants.NS_URI_SOAP_ENC + "\">");
        // Subclasses of Message, such as the MM1 and MM7 types, are marshalled under the declared
        // type Message, so the test reads them back as Message.
        smr.marshall(Constants.NS_URI_SOAP_ENC, Parameter.class, new Parameter("v", value instanceof Message ? Message.class : value.getClass(), value, null), null, w, new NSStack(), ctx);
        w.write("</root>");
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Namespace awareness lets the unmarshaller resolve xsi:type and the encoding namespace on
        // the parsed element.
        f.setNamespaceAware(true);
        Document doc = f.newDocumentBuilder().parse(new InputSource(new StringReader(w.toString())));
        Element el = (Element) doc.getDocumentElement().getElementsByTagName("v").item(0);
        // The value field of the unmarshall result holds a Parameter, and that Parameter's value
        // is the round-tripped object.
        return ((Parameter) smr.unmarshall(Constants.NS_URI_SOAP_ENC, RPCConstants.Q_ELEM_PARAMETER, el, ctx).value).getValue();
    }

    /** The type mappings that the gateway's deployment descriptor declares. */
    static SOAPMappingRegistry gatewayRegistry() throws Exception {
        // The descriptor is read from the web app's source tree, relative to the working
        // directory.
        Document dd = DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder()
            .parse(Files.newInputStream(Paths.get("007_oracle/src/main/webapp/WEB-INF/DeployedServices.xml")));
        // Takes the first service element in the Apache SOAP deployment namespace; its mappings
        // are the ones under test.
        Element service = (Element) dd.getElementsByTagNameNS("http://xml.apache.org/xml-soap/deployment", "service").item(0);
        return DeploymentDescriptor.buildSOAPMappingRegistry(DeploymentDescriptor.fromXML(service), new SOAPContext());
    }

    static Message message(Object content, String type) {
        Message m = new Message();
        m.setSubject("s");
        m.setContentType(type);
        m.setContent(content);
        return m;
    }

    @Test
    void vCardTextKeepsItsCharsetThroughSoap() throws Exception {
        SOAPMappingRegistry smr = gatewayRegistry();
        // The card holds characters outside ASCII but inside ISO-8859-1, so a lost or wrong
        // charset would change them.
        String card = "BEGIN:VCARD\r\nFN:Zo\u00eb \u00c5ngstr\u00f6m\r\nEND:VCARD\r\n";
        // The second type puts another parameter after the charset, checking that the charset is
        // still honoured.
        for (String type : new String[] {"text/x-vcard; charset=ISO-8859-1", "text/x-vcard; charset=ISO-8859-1; profile=vcard"}) {
            Message back = (Message) throughSoap(smr, message(card, type));
            assertEquals(card, back.getContent(), type);
        }
    }

    @Test
    void textFormatingKeepsItsPositionThroughSoap() throws Exception {
        TextFormating tf = new TextFormating();
        tf.setPosition(4);
        tf.setLength(3);
        tf.setFormat(TextFormating.STYLE_BOLD);
        TextFormating back = (TextFormating) throughSoap(gatewayRegistry(), tf);
        assertEquals(4, back.getPosition());
        // The encoded bytes must match as well, which covers length and format along with
        // position.
        assertArrayEquals(tf.getBytes(), back.getBytes());
    }

    @Test
    void everyMappedTypeGoesThroughSoapUnchanged() throws Exception {
        SOAPMappingRegistry smr = gatewayRegistry();

        MultiPart mp = new MultiPart();
        MessagePart part = new MessagePart();
        part.setContentType("text/plain");
        part.setContent("part one");
        mp.addMessagePart(part);
        SyncOTASetting ota = new SyncOTASetting();
        ota.put("name", "sync");
        EncodedSMS sms = new EncodedSMS();
        EncodedSMSSegment seg = new EncodedSMSSegment();
        seg.setData(new byte[] {1, 2, 3});
        seg.setHeader(new byte[] {5, 0, 3});
        // The segments are set as a raw Vector holding the one segment.
        sms.setSegments(new java.util.Vector(java.util.List.of(seg)));
        EMSMessage ems = new EMSMessage();
        ems.setText("ems text");
        EMSService[] services = {new PredefinedSound(), new PredefinedAnimation(), new UserDefinedSound(), new LargeAnimation(),
            new SmallAnimation(), new LargePicture(), new SmallPicture(), new VariablePicture(), new VCardService(), new VCalService(), new TextFormating()};
        ((PredefinedSound) services[0]).setSound(3);
        ((PredefinedAnimation) services[1]).setAnimation(5);
        ((UserDefinedSound) services[2]).setSound(new byte[] {7, 8});
        ((LargeAnimation) services[3]).setData(new byte[128]);
        ((SmallAnimation) services[4]).setData(new byte[32]);
        ((LargePicture) services[5]).setData(new byte[128]);
        ((SmallPicture) services[6]).setData(new byte[32]);
        ((VariablePicture) services[7]).setPicture(1, 2, new byte[] {(byte) 0xF0, 0x0F});
        VCard card = new VCard();
        card.put("FN", "FN:Ann");
        ((VCardService) services[8]).setCard(card);
        VCalendar cal = new VCalendar();
        cal.put("VERSION", "VERSION:1.0");
        ((VCalService) services[9]).setCal(cal);
        // All services but the last get positions 1 to 10 in order.
        for (int i = 0; i < services.length - 1; i++) {
            services[i].setPosition(i + 1);
            ems.addService(services[i]);
        }
        // The TextFormating is added with no position set.
        ems.addService(services[services.length - 1]);

        for (Message m : new Message[] {message("text", "text/plain"), message(new byte[] {1, 2}, "image/gif"),
                message(mp, "multipart/mixed"), message(ota, "application/x-prov.syncset+wbxml"),
                message(sms, "application/encoded-ems"), message(ems, EMSMessage.MIME)}) {
            Message back = (Message) throughSoap(smr, m);
            // Byte content is compared element by element. Every other kind relies on the equals
            // of Message and its content, and the content type names the failing case.
            if (m.getContent() instanceof byte[]) {
                assertArrayEquals((byte[]) m.getContent(), (byte[]) back.getContent());
            } else {
                assertEquals(m, back, m.getContentType());
            }
        }
        // The EMS services are compared as arrays on a fresh round trip.
        assertArrayEquals(ems.getServices(), ((EMSMessage) ((Message) throughSoap(smr, message(ems, EMSMessage.MIME))).getContent()).getServices());

        MM1Notification mm1 = new MM1Notification();
        mm1.setTransactionId("t1");
        mm1.setContentLocation("http://127.0.0.1/m1");
        MM7Submit mm7 = new MM7Submit();
        mm7.setServiceCode("svc");
        mm7.setChargedParty(1);
        // An MM1Notification comes back as a plain Message whose fields appear as headers.
        Message mm1back = (Message) throughSoap(smr, mm1);
        assertEquals("t1", mm1back.getSimpleHeader("X-Mms-Transaction-ID"));
        assertEquals("http://127.0.0.1/m1", mm1back.getSimpleHeader("X-Mms-Content-Location"));
        Message mm7back = (Message) throughSoap(smr, mm7);
        assertEquals("svc", mm7back.getSimpleHeader("ServiceCode"));
        // The charged party, set as 1, reads back as the header text Recipient.
        assertEquals("Recipient", mm7back.getSimpleHeader("ChargedParty"));
    }
}
