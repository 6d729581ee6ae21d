/*
 * Sends one message to an array of recipient strings. Every overload ends in the same steps:
 * createPacket, add recipients converted by createAddressData, fill the packet's Message with
 * subject, content and content type, then sendPacket with a status visitor. The String[]-returning
 * overloads build a StringStatusVisitor over the inherited woMap and return its getAll result once
 * sendPacket has returned. setPacketMetaInfo adds an internal-packet flag on top of what the base
 * class sets.
 */
package oracle.panama.messaging.xms;

import java.net.URL;

import oracle.panama.messaging.common.Message;
import oracle.panama.messaging.push.AddressData;
import oracle.panama.messaging.push.Packet;

public class XMSSimpleSenderImpl extends XMSPushSenderBase implements XMSSimpleSender {
    XMSSimpleSenderImpl(String url, String userName, String password) throws XMSException {
        super(url, userName, password);
    }

    /**
     * (non-Javadoc)
     * 
     * @see oracle.panama.messaging.xms.XMSSimpleSender#sendMsg(java.lang.String[],
     *      java.lang.String, java.lang.String)
     */
    public String[] sendMsg(String[] recipients, String subject, String content) throws XMSException {
        // With no type given, it is guessed from the content: text containing <SimpleResult gives
        // the mobile XML type, text containing <html gives the XHTML type, and anything else gives
        // text/plain.
        String type = XMSUtil.getInstance().guessMimeType(content);
        return sendMsg(recipients, subject, content, type);
    }

    public String[] sendMsg(String[] recipients, String subject, String message, String contentType) throws XMSException {
        // The visitor gathers the statuses reported during sendPacket, so getAll below is read
        // only after the send has finished.
        StringStatusVisitor statusVisitor = new StringStatusVisitor(woMap);
        sendMsg(recipients, subject, message, contentType, statusVisitor);
        return statusVisitor.getAll();
    }

    protected final void sendMsg(String[] recipients, String subject, String input, String contentType,
            StatusVisitor statusVisitor) throws XMSException {
        sendMsg(createAddressData(recipients), subject, input, contentType, statusVisitor);
    }

    protected Packet setPacketMetaInfo(Packet packet) {
        // The base class sets its meta info first, and the internal-packet flag is then added on
        // top.
        super.setPacketMetaInfo(packet);
        packet.setMetaInfo("_XMS_INTERNAL_PACKET", "true");
        return packet;
    }

    protected final void sendMsg(AddressData[] recipients, String subject, String content, String contentType,
            StatusVisitor statusVisitor) throws XMSException {
        Packet packet = createPacket();
        packet.addRecipients(recipients);
        // The Message is taken from the packet, filled in, and set back with setMessage before the
        // packet is sent.
        Message message = packet.getMessage();
        message.setSubject(subject);
        message.setContent(content);
        message.setContentType(contentType);
        packet.setMessage(message);
        sendPacket(packet, statusVisitor);
    }

    /**
     * Sends the content it is handed (sendMsg(String[], String, URL) hands on what it fetched from
     * that URL); the content type is guessed from that content. The base URL travels as _XMS_BASEURL
     * meta info, and a null baseurl throws NullPointerException before sendPacket is reached.
     */
    public String[] sendMsg(String[] recipients, String subject, String content, URL baseurl) throws XMSException {
        Packet packet = createPacket();
        packet.addRecipients(createAddressData(recipients));
        packet.setMetaInfo("_XMS_BASEURL", baseurl.toExternalForm());
        Message message = packet.getMessage();
        message.setSubject(subject);
        message.setContent(content);
        // XMSUtil.getContentType keeps any type already on the message; otherwise it guesses the
        // type from the content set just above.
        message.setContentType(XMSUtil.getContentType(message));
        packet.setMessage(message);
        StringStatusVisitor statusVisitor = new StringStatusVisitor(woMap);
        sendPacket(packet, statusVisitor);
        return statusVisitor.getAll();
    }

}
