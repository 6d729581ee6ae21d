/*
 * Carries Message objects over mail. Every public send overload reduces to one private send, which
 * builds a single MIME mail for all the addresses, converts the message tree with setContent,
 * hands the mail to SMTP and returns its Message-ID. receive polls each configured POP3 mailbox
 * through poll, converts every mail with getContent and passes it to the transport's listener.
 * init must run first: it creates the javax.mail Session that both paths and getInfo use, and it
 * sets the mailbox list, password and poll interval that receive reads. destroy empties the
 * mailbox list, after which receive fails.
 */
package oracle.panama.messaging.transport.driver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import javax.activation.CommandMap;
import javax.activation.DataHandler;
import javax.activation.MailcapCommandMap;
import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Part;
import javax.mail.Provider;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import oracle.panama.messaging.common.DeliveryModes;
import oracle.panama.messaging.common.Header;
import oracle.panama.messaging.common.Message;
import oracle.panama.messaging.common.MessagePart;
import oracle.panama.messaging.common.MultiPart;
import oracle.panama.messaging.common.TransportType;
import oracle.panama.messaging.transport.DeviceInfo;
import oracle.panama.messaging.transport.Driver;
import oracle.panama.messaging.transport.DriverException;
import oracle.panama.messaging.transport.MessageListener;
import oracle.panama.messaging.transport.Parameter;
import oracle.panama.messaging.transport.TransportLocator;

/**
 * Email driver: sends messages through an SMTP server and receives them by polling POP3
 * mailboxes, on javax.mail. The settings are the driver instance's parameters (javax.mail session
 * properties): mail.smtp.host, mail.smtp.port, mail.pop3.host, mail.pop3.port, mail.from (the
 * sender when the message names none), mail.pop3.users (the comma-separated mailboxes to poll;
 * none: send only), mail.pop3.password and poll_interval (milliseconds between polls).
 *
 * The send methods take their arguments in the order the transport's senders pass them: delivery
 * type, address, delivery mode, encoding, tracking, expiration, reliability, priority, from
 * address, reply-to address, message id, message.
 */
public class EmailDriver implements Driver {

  /**
   * Built by init from the mail.* properties only; every send, poll and getInfo goes through it.
   */
  private Session mSession;
  /**
   * Mailbox names split from mail.pop3.users; null means send only, and receive then throws.
   */
  private String[] mUsers;
  /**
   * One password shared by every polled mailbox; empty when the property is unset.
   */
  private String mPassword;
  private long mPollInterval;

  // the SMTP and POP3 providers of javax.mail itself, whatever provider lists other mail jars bring
  private static final Provider SMTP = new Provider(Provider.Type.TRANSPORT, "smtp", "com.sun.mail.smtp.SMTPTransport", "Oracle", "1.4.7");
  private static final Provider POP3 = new Provider(Provider.Type.STORE, "pop3", "com.sun.mail.pop3.POP3Store", "Oracle", "1.4.7");

  // likewise javax.mail's own content handlers, whatever mailcap files other mail jars bring
  static {
    MailcapCommandMap map = new MailcapCommandMap();
    map.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
    map.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
    map.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
    map.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed; x-java-fallback-entry=true");
    map.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
    // This replaces the default command map for the whole JVM, so every javax.activation user in
    // the process sees these handlers.
    CommandMap.setDefaultCommandMap(map);
  }

  private static final Parameter[] PARAMETERS = {
    new Parameter("mail.smtp.host", "SMTP server host", true, "localhost"),
    new Parameter("mail.smtp.port", "SMTP server port", true, "25"),
    new Parameter("mail.pop3.host", "POP3 server host", false, "localhost"),
    new Parameter("mail.pop3.port", "POP3 server port", false, "110"),
    new Parameter("mail.pop3.users", "mailboxes polled for incoming mail, comma-separated", false, null),
    new Parameter("mail.pop3.password", "password of the polled mailboxes", false, null),
    new Parameter("mail.from", "sender address when the message has none", false, null),
    new Parameter("poll_interval", "milliseconds between two polls of the mailboxes", false, "1000"),
  };

  public int init(Properties props) {
    // Only keys starting with "mail." reach the session, so poll_interval stays out of it.
    Properties ps = new Properties();
    for (Enumeration e = props.propertyNames(); e.hasMoreElements();) {
      String key = (String) e.nextElement();
      if (key.startsWith("mail.")) {
        ps.put(key, props.getProperty(key));
      }
    }
    mSession = Session.getInstance(ps);
    mPassword = props.getProperty("mail.pop3.password", "");
    // A value that is not a number throws NumberFormatException out of init.
    mPollInterval = Long.parseLong(props.getProperty("poll_interval", "1000"));
    String users = props.getProperty("mail.pop3.users");
    if (users == null || users.trim().length() == 0) {
      return SEND;
    }
    // Whitespace around the commas is dropped, so " a@x , b@x " becomes {"a@x", "b@x"}.
    mUsers = users.trim().split("\\s*,\\s*");
    return SEND_RECEIVE;
  }

  public Parameter[] getParameters() {
    return PARAMETERS;
  }

  public void destroy() {
    // receive reads this field, so after destroy it throws FATAL "no mailbox to poll".
    mUsers = null;
  }

  public String getVersion() {
    return "1.0";
  }

  public String getInfo() {
    // Reads the session, so it needs init to have run first.
    return "email driver (SMTP " + mSession.getProperty("mail.smtp.host") + ":" + mSession.getProperty("mail.smtp.port") + ")";
  }

  public void getStatus(String messageId) {
  }

  public void getStatus(String[] messageIds) {
  }

  /**
   * This driver reports no delivery status, which matches the empty getStatus methods.
   */
  public boolean queryNotifying() {
    return false;
  }

  public boolean queryTracking() {
    return false;
  }

  public String send(String deliveryType, String address, int deliveryMode,
      String encoding, int tracking, int expiration, int reliability, int priority,
      String fromAddress, String replyTo, String messageId, Message message)
      throws DriverException {
    // Only the address, mode, encoding, from, reply-to, message id and message are passed on;
    // delivery type, tracking, expiration, reliability and priority take no part.
    return send(new String[] {address}, new int[] {deliveryMode}, encoding,
        fromAddress, replyTo, messageId, message);
  }

  public String[] send(String deliveryType, String[] addresses, int[] deliveryModes,
      String encoding, int tracking, int expiration, int reliability, int priority,
      String fromAddress, String replyTo, String messageId, Message message)
      throws DriverException {
    // All the addresses share one mail, so each receives the same Message-ID: three addresses give
    // {id, id, id}.
    return ids(addresses.length, send(addresses, deliveryModes, encoding, fromAddress,
        replyTo, messageId, message));
  }

  public String[] send(String[] deliveryTypes, String[] addresses, int[] deliveryModes,
      String encoding, int tracking, int expiration, int reliability, int priority,
      String fromAddress, String replyTo, String messageId, Message message)
      throws DriverException {
    // The per-address delivery types are not used; every address goes in the one mail.
    return ids(addresses.length, send(addresses, deliveryModes, encoding, fromAddress,
        replyTo, messageId, message));
  }

  private static String[] ids(int n, String id) {
    // With n = 0 the array is empty.
    String[] ids = new String[n];
    for (int i = 0; i < n; i++) {
      ids[i] = id;
    }
    return ids;
  }

  /**
   * Sends one mail to all the addresses, each as To, Cc or Bcc after its delivery mode.
   *
   * @return the mail's Message-ID
   */
  private String send(String[] addresses, int[] modes, String encoding, String from,
      String replyTo, String messageId, Message message) throws DriverException {
    // Any failure below, including a modes array shorter than addresses or an address that does
    // not parse, is wrapped as a NON_FATAL DriverException.
    try {
      MimeMessage mail = new MimeMessage(mSession);
      for (int i = 0; i < addresses.length; i++) {
        // A mode that is neither CC nor BCC puts the address in To.
        javax.mail.Message.RecipientType type = javax.mail.Message.RecipientType.TO;
        if (modes[i] == DeliveryModes.CC) type = javax.mail.Message.RecipientType.CC;
        else if (modes[i] == DeliveryModes.BCC) type = javax.mail.Message.RecipientType.BCC;
        mail.addRecipient(type, new InternetAddress(addresses[i], true));
      }
      if (from != null) {
        mail.setFrom(new InternetAddress(from, true));
      } else {
        // With no argument javax.mail takes the sender from the session's mail.from property.
        mail.setFrom();
      }
      if (replyTo != null) {
        mail.setReplyTo(new Address[] {new InternetAddress(replyTo, true)});
      }
      mail.setSubject(message.getSubject(), encoding);
      mail.setSentDate(new Date());
      setContent(mail, message, encoding);
      // sendMessage does not save the mail itself, so this call sets the Message-ID and MIME
      // headers that are sent and returned.
      mail.saveChanges();
      // Connects with the session's mail.smtp.host and port, and the transport is closed even when
      // sending fails.
      Transport smtp = mSession.getTransport(SMTP);
      smtp.connect();
      try {
        smtp.sendMessage(mail, mail.getAllRecipients());
      } finally {
        smtp.close();
      }
      return mail.getMessageID();
    } catch (Exception e) {
      throw new DriverException(DriverException.NON_FATAL, "message " + messageId + " not sent: " + e);
    }
  }

  private static void setContent(Part target, MessagePart part, String encoding) throws Exception {
    for (Enumeration e = part.getAllHeaders(); e.hasMoreElements();) {
      Header h = (Header) e.nextElement();
      // Content-Type is skipped because the data handler or multipart sets it; a copied one would
      // clash.
      if (!h.getName().equalsIgnoreCase(MessagePart.CONTENT_TYPE_KEY)) {
        target.addHeader(h.getName(), h.getValue());
      }
    }
    Object content = part.getContent();
    String type = part.getContentType();
    if (content instanceof MultiPart) {
      MultiPart mp = (MultiPart) content;
      // Each part is converted recursively with the same encoding; the MimeMultipart keeps its
      // default mixed subtype.
      MimeMultipart mm = new MimeMultipart();
      for (int i = 0; i < mp.getPartCount(); i++) {
        MimeBodyPart body = new MimeBodyPart();
        setContent(body, mp.getMessagePart(i), encoding);
        mm.addBodyPart(body);
      }
      target.setContent(mm);
    } else if (content instanceof byte[]) {
      // Raw bytes with no content type are sent as application/octet-stream.
      target.setDataHandler(new DataHandler(new ByteArrayDataSource((byte[]) content,
          type == null ? "application/octet-stream" : type)));
    } else {
      String text = content == null ? "" : content.toString();
      if (type == null) {
        type = "text/plain";
      }
      if (type.indexOf("charset") < 0) {
        // The data source encodes the text with the charset named in the type, so one is appended
        // when missing: "text/html" with no encoding becomes "text/html; charset=UTF-8".
        type = type + "; charset=" + (encoding != null ? encoding : "UTF-8");
      }
      // through a data source, so that any text type (not only those javax.mail has handlers for) is sent
      target.setDataHandler(new DataHandler(new ByteArrayDataSource(text, type)));
    }
  }

  /**
   * Polls each mailbox once: every mail found is handed to the transport's message listener as
   * sent from its From address to the mailbox, then deleted. Then waits the poll interval.
   */
  public void receive() throws DriverException {
    // A local copy, so a destroy during the loop cannot null the array being walked.
    String[] users = mUsers;
    if (users == null) {
      throw new DriverException(DriverException.FATAL, "no mailbox to poll");
    }
    MessageListener listener = TransportLocator.getInstance().getDriverController().getMessageListener();
    for (int i = 0; i < users.length; i++) {
      // Locks on the mailbox's own name string, so two threads calling receive never poll the same
      // mailbox at once.
      synchronized (users[i]) {
        // A DriverException from one mailbox propagates, skipping the remaining mailboxes and the
        // wait.
        poll(users[i], listener);
      }
    }
    try {
      // An interrupt ends the wait early, and receive returns normally.
      Thread.sleep(mPollInterval);
    } catch (InterruptedException e) {
    }
  }

  private void poll(String user, MessageListener listener) throws DriverException {
    Store store = null;
    Folder inbox = null;
    try {
      store = mSession.getStore(POP3);
      store.connect(user, mPassword);
      inbox = store.getFolder("INBOX");
      // Read-write access is needed to mark the mails deleted.
      inbox.open(Folder.READ_WRITE);
      javax.mail.Message[] mails = inbox.getMessages();
      for (int i = 0; i < mails.length; i++) {
        Message msg = new Message();
        msg.setSubject(mails[i].getSubject());
        getContent(mails[i], msg);
        Address[] from = mails[i].getFrom();
        // The first From address becomes the source; a mail without one is passed with a null
        // source.
        String source = from != null && from.length > 0 ? ((InternetAddress) from[0]).getAddress() : null;
        DeviceInfo di = new DeviceInfo();
        di.setDeliveryType(TransportType.EMAIL);
        listener.onMessage(source, di, user, msg);
        // The mail is marked only after the listener returns, so a mail whose handling throws
        // stays in the mailbox for the next poll.
        mails[i].setFlag(Flags.Flag.DELETED, true);
      }
    } catch (Exception e) {
      throw new DriverException(DriverException.NON_FATAL, "mailbox " + user + " not read: " + e);
    } finally {
      try {
        // close(true) expunges the mails marked so far, and close errors are ignored so they
        // cannot hide the main outcome.
        if (inbox != null && inbox.isOpen()) inbox.close(true);
        if (store != null) store.close();
      } catch (Exception e) {
      }
    }
  }

  private static void getContent(Part source, MessagePart target) throws Exception {
    target.setContentType(source.getContentType());
    String[] ids = source.getHeader("Content-ID");
    // Only the first Content-ID header is kept.
    if (ids != null) target.setContentId(ids[0]);
    String name = source.getFileName();
    if (name != null) target.setFileName(name);
    Object content = source.getContent();
    if (content instanceof javax.mail.Multipart) {
      javax.mail.Multipart mm = (javax.mail.Multipart) content;
      MultiPart mp = new MultiPart();
      for (int i = 0; i < mm.getCount(); i++) {
        MessagePart part = new MessagePart();
        getContent(mm.getBodyPart(i), part);
        mp.addMessagePart(part);
      }
      target.setContent(mp);
    } else if (content instanceof String) {
      target.setContent(content);
    } else {
      // Anything that is neither multipart nor text, such as an attached message/rfc822, is stored
      // as its decoded raw bytes.
      InputStream in = source.getInputStream();
      try {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
        target.setContent(out.toByteArray());
      } finally {
        in.close();
      }
    }
  }
}
