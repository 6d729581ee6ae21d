package oracle.panama.messaging.push.server;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import oracle.panama.messaging.common.DeliveryModes;
import oracle.panama.messaging.common.Message;
import oracle.panama.messaging.common.MessageInfo;
import oracle.panama.messaging.common.TransportType;
import oracle.panama.messaging.push.AddressData;
import oracle.panama.messaging.push.DeliveryChannel;
import oracle.panama.messaging.push.DeviceAddressData;
import oracle.panama.messaging.push.EmailAddressData;
import oracle.panama.messaging.push.IMAddressData;
import oracle.panama.messaging.push.Packet;
import oracle.panama.messaging.push.PhoneAddressData;
import oracle.panama.messaging.push.PushException;
import oracle.panama.messaging.push.Status;
import oracle.panama.messaging.push.StatusListener;
import oracle.panama.messaging.push.UserAddressData;
import oracle.panama.messaging.push.WAPPushAddressData;
import oracle.panama.messaging.push.WorkOrder;
import oracle.panama.messaging.transport.Destination;
import oracle.panama.messaging.transport.DeviceInfo;
import oracle.panama.messaging.transport.Messenger;
import oracle.panama.messaging.transport.SenderInfo;
import oracle.panama.messaging.transport.TransportLocator;
import oracle.panama.messaging.transport.impl.TransportServer;

/**
 * The push server (messaging gateway): sends the packets of push clients through the transport's
 * Messenger and keeps the status of each message. Push clients use it in process (no gateway URL)
 * or over SOAP, where this class is the service behind Apache SOAP's RPC router.
 *
 * The transport server it sends through is the one running in this JVM (the one that set
 * transport.instance); when there is none, the first PushServer starts the bundle's instance
 * named by the system property push.transport.instance (default "push").
 *
 * Recipients go to the delivery type of their primary transport type, else to the one of their
 * kind (email: Email, phone: SMS, IM: IM, WAP push: Wap Push). Statuses reach the sending
 * client's local status listener and the status callback URL registered for its user (an HTTP
 * form POST, version 1.00).
 */
public class PushServer
{
  /** The version this server reports; it is served the full set of type mappings. */
  public static final String VERSION = "10.1.2.0";

  private static Messenger messenger;
  private static final Map statuses = new HashMap();       // message id -> Status
  private static final Map senders = new HashMap();        // message id -> PushServer
  private static final Map senderUsers = new HashMap();    // message id -> user name
  private static final Map callbacks = new HashMap();      // user name -> callback URL

  private StatusListener localListener;

  public PushServer()
  {
  }

  private static synchronized Messenger getMessenger() throws PushException
  {
    if (messenger == null)
    {
      try
      {
        if (System.getProperty("transport.instance") == null)
        {
          TransportServer ts = new TransportServer(System.getProperty("push.transport.instance", "push"));
          ts.start();
          for (int i = 0; i < 600 && !ts.isStarted(); i++)
            Thread.sleep(100);
        }
        Messenger m = TransportLocator.getInstance().getMessagingController().getMessenger("PushServer");
        oracle.panama.messaging.transport.StatusListener l = new oracle.panama.messaging.transport.StatusListener()
        {
          public int onStatus(String id, oracle.panama.messaging.transport.Status status)
          {
            statusChanged(id, status);
            return SUCCEEDED;
          }
        };
        m.setStatusListener(l);
        m.setErrorListener(l);
        m.start();
        messenger = m;
      }
      catch (Exception e)
      {
        throw new PushException("transport not available: " + e);
      }
    }
    return messenger;
  }

  private static void statusChanged(String id, oracle.panama.messaging.transport.Status ts)
  {
    Status st;
    PushServer sender;
    String callback;
    String user;
    synchronized (statuses)
    {
      st = (Status) statuses.get(id);
      if (st == null)
        return;
      st.setType(ts.getType());
      st.setContent(ts.getContent());
      st.setTimestamp(ts.getTimeStamp());
      sender = (PushServer) senders.get(id);
      user = (String) senderUsers.get(id);
      callback = (String) callbacks.get(user);
    }
    StatusListener local = sender == null ? null : sender.localListener;
    if (local != null)
      local.onStatus(st);
    if (callback != null)
      post(callback, user, st);
  }

  /** POSTs the status to a client's status callback listener, in the background. */
  private static void post(final String callback, final String user, final Status st)
  {
    new Thread("push status callback")
    {
      public void run()
      {
        try
        {
          AddressData a = st.getAddress();
          String body = "type=status&version=1.00"
            + "&username=" + enc(user)
            + "&message_id=" + enc(st.getMessageID())
            + "&status_code=" + st.getType()
            + "&status_description=" + enc(st.getContent())
            + "&timestamp=" + st.getTimestamp()
            + "&transport=" + enc(st.getTransport())
            + "&address=" + enc(a == null ? null : a.getAddress())
            + "&associated_key=" + enc(a == null ? null : a.getAssociatedKey())
            + "&original_msg_id=" + enc(st.getMessageID())
            + "&failover_order=1&total_failovers=1";
          HttpURLConnection c = (HttpURLConnection) new URL(callback).openConnection();
          try
          {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            byte[] b = body.getBytes("UTF-8");
            c.setFixedLengthStreamingMode(b.length);
            OutputStream out = c.getOutputStream();
            try
            {
              out.write(b);
            }
            finally
            {
              out.close();
            }
            c.getResponseCode();
          }
          finally
          {
            c.disconnect();
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }.start();
  }

  private static String enc(String s) throws java.io.UnsupportedEncodingException
  {
    return s == null ? "" : URLEncoder.encode(s, "UTF-8");
  }

  private static void checkUser(String username) throws PushException
  {
    if (username == null || username.trim().length() == 0)
      throw new PushException("no user name");
  }

  /** The delivery type a recipient is sent to. */
  static String deliveryType(AddressData ad)
  {
    String t = ad.getPrimaryTransportType();
    if (t != null && t.length() > 0)
      return t;
    if (ad instanceof EmailAddressData)
      return TransportType.EMAIL;
    if (ad instanceof PhoneAddressData)
      return TransportType.SMS;
    if (ad instanceof IMAddressData)
      return TransportType.IM;
    if (ad instanceof WAPPushAddressData)
      return TransportType.WAP_PUSH;
    return null;
  }

  private static AddressData sender(java.util.Hashtable byTransport, AddressData user, String type)
  {
    for (java.util.Enumeration e = byTransport.keys(); e.hasMoreElements();)
    {
      String k = (String) e.nextElement();
      if (k.equalsIgnoreCase(type))
        return (AddressData) byTransport.get(k);
    }
    return user;
  }

  /**
   * Sends the packet's message to each recipient through the transport.
   *
   * @return one work order per recipient; a recipient that cannot be sent gets a failure status
   */
  public WorkOrder[] send(String username, String password, Packet pkt) throws PushException
  {
    checkUser(username);
    Vector recipients = pkt.getRecipients();
    Message msg = pkt.getMessage();
    MessageInfo mi = pkt.getMessageInfo();
    ArrayList orders = new ArrayList();
    for (int i = 0; recipients != null && i < recipients.size(); i++)
    {
      AddressData ad = (AddressData) recipients.elementAt(i);
      if (ad == null)
        continue;
      String type = deliveryType(ad);
      Status st = new Status();
      st.setAddress(ad);
      st.setTransport(type);
      st.setTimestamp(System.currentTimeMillis());
      String id = null;
      try
      {
        if (type == null)
          throw new PushException("no delivery type for " + ad);
        Destination dest = new Destination();
        dest.setAddress(ad.getAddress());
        DeviceInfo di = new DeviceInfo();
        di.setDeliveryType(type);
        di.setEncoding(ad.getEncoding());
        dest.setDeviceInfo(di);
        if (ad instanceof EmailAddressData)
        {
          String mode = ((EmailAddressData) ad).getMode();
          dest.setDeliveryMode("cc".equals(mode) ? DeliveryModes.CC : "bcc".equals(mode) ? DeliveryModes.BCC : DeliveryModes.TO);
        }
        dest.setMessageInfo(mi != null ? mi : new MessageInfo());
        SenderInfo si = new SenderInfo();
        si.setDeliveryType(type);
        AddressData from = sender(pkt.from, pkt.fromUser, type);
        AddressData replyTo = sender(pkt.replyTo, pkt.replyToUser, type);
        si.setFromAddress(from == null ? null : from.getAddress());
        si.setReplyToAddress(replyTo == null ? null : replyTo.getAddress());
        Messenger m = getMessenger();
        synchronized (statuses)
        {
          id = m.send(dest, si, msg, null);
          st.setType(Status.INTERMEDIATE_NOTIFICATION);
          st.setContent("sent to the transport");
          register(id, st, username);
        }
      }
      catch (Exception e)
      {
        id = "failed@" + System.identityHashCode(st) + "." + i;
        st.setType(Status.DELIVERY_TO_SERVER_FAILURE);
        st.setContent(e.getMessage());
        synchronized (statuses)
        {
          register(id, st, username);
        }
      }
      orders.add(new WorkOrder(id, ad, type));
    }
    return (WorkOrder[]) orders.toArray(new WorkOrder[orders.size()]);
  }

  private void register(String id, Status st, String username)
  {
    st.setMessageID(id);
    statuses.put(id, st);
    senders.put(id, this);
    senderUsers.put(id, username);
  }

  /**
   * Like send; the recipients may come in the compact form (packet meta
   * _COMPACT_ADDRESS_VERSION=1, one string per recipient in compactAddress).
   */
  public WorkOrder[] sendMsg(String username, String password, Packet pkt) throws PushException
  {
    if ("1".equals(pkt.getMetaInfo("_COMPACT_ADDRESS_VERSION")) && pkt.compactAddress != null)
    {
      Vector v = new Vector();
      for (int i = 0; i < pkt.compactAddress.length; i++)
      {
        AddressData ad = expand(pkt.compactAddress[i]);
        if (ad != null)
          v.add(ad);
      }
      pkt.vAddress = v;
    }
    return send(username, password, pkt);
  }

  /**
   * Rebuilds a recipient from its compact form: segments separated by a backtick, each
   * type^[mode]^address^encoding^key^first^last^transport^timeout^code with ^, `, %, CR and LF
   * escaped. Further segments of the same address add failover channels; another address
   * becomes the failover address.
   */
  static AddressData expand(String compact)
  {
    if (compact == null || compact.length() == 0)
      return null;
    String[] segs = compact.split("`");
    AddressData first = null, last = null;
    String lastKey = null;
    for (int s = 0; s < segs.length; s++)
    {
      if (segs[s].length() == 0)
        continue;
      String[] f = segs[s].split("\\^", -1);
      int k = f[0].equals("-:") ? 1 : 2;
      if (f.length < k + 8)
        continue;
      String key = f[0] + "^" + f[1] + "^" + f[k];
      DeliveryChannel ch = new DeliveryChannel(unescape(f[k + 5]), Integer.parseInt(f[k + 6]), Integer.parseInt(f[k + 7]));
      if (key.equals(lastKey))
      {
        DeliveryChannel[] old = last.getFailoverDeliveryChannels();
        int n = old == null ? 0 : old.length;
        DeliveryChannel[] chs = new DeliveryChannel[n + 1];
        if (old != null)
          System.arraycopy(old, 0, chs, 0, n);
        chs[n] = ch;
        last.setFailoverDeliveryChannels(chs);
        continue;
      }
      AddressData ad;
      String addr = unescape(f[k]);
      switch (f[0].charAt(0))
      {
        case 'E': ad = new EmailAddressData(addr, f[1]); break;
        case 'P': ad = new PhoneAddressData(addr); break;
        case 'W': ad = new WAPPushAddressData(addr); break;
        case 'U': ad = new UserAddressData(addr); break;
        case 'I': ad = new IMAddressData(addr); break;
        default: ad = new DeviceAddressData(addr);
      }
      ad.setEncoding(unescape(f[k + 1]));
      ad.setAssociatedKey(unescape(f[k + 2]));
      ad.setFirstName(unescape(f[k + 3]));
      ad.setLastName(unescape(f[k + 4]));
      ad.setPrimaryDeliveryChannel(ch);
      if (first == null)
        first = ad;
      else
        last.setFailoverAddress(ad);
      last = ad;
      lastKey = key;
    }
    return first;
  }

  private static String unescape(String s)
  {
    if (s.equals("%NL"))
      return null;
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (c == '%' && i + 2 < s.length())
      {
        String code = s.substring(i + 1, i + 3);
        String r = code.equals("5E") ? "^" : code.equals("60") ? "`" : code.equals("25") ? "%"
          : code.equals("0D") ? "\r" : code.equals("0A") ? "\n" : null;
        if (r != null)
        {
          sb.append(r);
          i += 2;
          continue;
        }
      }
      sb.append(c);
    }
    return sb.toString();
  }

  public Status getStatus(String username, String password, WorkOrder workOrder) throws PushException
  {
    checkUser(username);
    synchronized (statuses)
    {
      Status st = (Status) statuses.get(workOrder.getMessageID());
      if (st == null || !username.equals(senderUsers.get(workOrder.getMessageID())))
      {
        st = new Status();
        st.setMessageID(workOrder.getMessageID());
        st.setType(Status.UNKNOWN_STATUS_TYPE);
        st.setContent("unknown message id");
      }
      return st;
    }
  }

  public Status[] getStatuses(String username, String password, WorkOrder[] workOrders) throws PushException
  {
    Status[] st = new Status[workOrders.length];
    for (int i = 0; i < st.length; i++)
      st[i] = getStatus(username, password, workOrders[i]);
    return st;
  }

  /**
   * Sends a text to each recipient. A recipient or sender is "transport:address" (e.g.
   * "Email:ann@example.com", "SMS:5551234"), or a bare address: with an '@' an email address,
   * else a phone number. keys[i] is the associated key of recipient i; encoding is the content
   * type of the text.
   *
   * @return one message id per recipient
   */
  public String[] sendText(String username, String password, String[] from, String[] replyTo,
                           String[] to, String[] keys, String subject, String msg, String encoding)
    throws PushException
  {
    Packet pkt = new Packet();
    Message m = new Message();
    m.setSubject(subject);
    m.setContent(msg);
    m.setContentType(encoding == null ? "text/plain" : encoding);
    pkt.setMessage(m);
    for (int i = 0; from != null && i < from.length; i++)
    {
      DeviceAddressData a = parse(from[i]);
      pkt.setFrom(a.getPrimaryTransportType(), a);
    }
    for (int i = 0; replyTo != null && i < replyTo.length; i++)
    {
      DeviceAddressData a = parse(replyTo[i]);
      pkt.setReplyTo(a.getPrimaryTransportType(), a);
    }
    for (int i = 0; to != null && i < to.length; i++)
    {
      DeviceAddressData a = parse(to[i]);
      if (keys != null && i < keys.length)
        a.setAssociatedKey(keys[i]);
      pkt.vAddress.add(a);
    }
    WorkOrder[] wo = send(username, password, pkt);
    String[] ids = new String[wo.length];
    for (int i = 0; i < ids.length; i++)
      ids[i] = wo[i].getMessageID();
    return ids;
  }

  /** Like sendText: the transport has no failover, each recipient gets its first transport. */
  public String[] sendTextWithFailover(String username, String password, String[] from, String[] replyTo,
                                       String[] to, String[] keys, String subject, String msg, String encoding)
    throws PushException
  {
    return sendText(username, password, from, replyTo, to, keys, subject, msg, encoding);
  }

  private static DeviceAddressData parse(String s)
  {
    String type = null;
    String addr = s.trim();
    int c = addr.indexOf(':');
    if (c > 0)
    {
      String t = addr.substring(0, c).trim();
      for (int i = 0; i < TransportType.ALL.length; i++)
      {
        if (TransportType.ALL[i].equalsIgnoreCase(t))
        {
          type = TransportType.ALL[i];
          addr = addr.substring(c + 1).trim();
        }
      }
    }
    if (type == null)
      type = addr.indexOf('@') > 0 ? TransportType.EMAIL : TransportType.SMS;
    DeviceAddressData a = TransportType.EMAIL.equals(type) ? new EmailAddressData(addr) : new DeviceAddressData(addr);
    a.setPrimaryTransportType(type);
    return a;
  }

  /** The status of a message as text: "type ,content ,transport ,address". */
  public String getStatusByMsgID(String username, String password, String id) throws PushException
  {
    return getStatus(username, password, new WorkOrder(id, null, null)).toString();
  }

  public String[] getStatusesByMsgIDs(String username, String password, String[] ids) throws PushException
  {
    String[] st = new String[ids.length];
    for (int i = 0; i < st.length; i++)
      st[i] = getStatusByMsgID(username, password, ids[i]);
    return st;
  }

  /** The delivery types of the transport's drivers. */
  public String[] getSupportedTransports() throws PushException
  {
    getMessenger();
    try
    {
      return TransportLocator.getInstance().getMessagingController().getDeliveryTypes();
    }
    catch (Exception e)
    {
      throw new PushException(e.toString());
    }
  }

  public String getVersion()
  {
    return VERSION;
  }

  /** Records the URL where the user's status notifications are POSTed. */
  public void registerStatusCallback(String username, String password, String callbackUrl) throws PushException
  {
    checkUser(username);
    synchronized (statuses)
    {
      if (callbackUrl == null)
        callbacks.remove(username);
      else
        callbacks.put(username, callbackUrl);
    }
  }

  public void unregisterStatusCallback(String username, String password) throws PushException
  {
    registerStatusCallback(username, password, null);
  }

  public void registerLocalStatusCallback(StatusListener listener)
  {
    localListener = listener;
  }

  public void unregisterLocalStatusCallback()
  {
    localListener = null;
  }
}
