package oracle.panama.messaging.transport.test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Properties;

import oracle.panama.messaging.common.Message;
import oracle.panama.messaging.common.MessageInfo;
import oracle.panama.messaging.transport.Destination;
import oracle.panama.messaging.transport.DeviceInfo;
import oracle.panama.messaging.transport.EndPoint;
import oracle.panama.messaging.transport.MessageListener;
import oracle.panama.messaging.transport.MessagingController;
import oracle.panama.messaging.transport.Messenger;
import oracle.panama.messaging.transport.SenderInfo;
import oracle.panama.messaging.transport.Status;
import oracle.panama.messaging.transport.StatusListener;
import oracle.panama.messaging.transport.TransientHook;
import oracle.panama.messaging.transport.TransportLocator;

/**
 * This class implements a simple transient messaging client. It simply
 * replies all incoming messages as reversed messages.
 */
public class TransientClient implements TransientHook, MessageListener,
  StatusListener
{
  private SenderInfo mSenderInfo;
  private Destination mDestination;
  private Messenger mMessenger;
  
  /**
   * Starts the test client.
   */
  public void start()
  {
    try
    {
      // create the messaging client
      BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
      System.out.print("Enter client name: ");
      String name = br.readLine();
      System.out.print("Enter client type: ");
      String type = br.readLine();
      System.out.print("Enter in-coming address: ");
      String address = br.readLine();

      // create the messenger
      TransportLocator locator = TransportLocator.getInstance();
      MessagingController controller = locator.getMessagingController();
      mMessenger = controller.getMessenger(name);

      // create the info
      MessageInfo mi = new MessageInfo();
      mi.setTracking(MessageInfo.NO_TRACK);
      mDestination = new Destination();
      mDestination.setMessageInfo(mi);
      mSenderInfo = new SenderInfo();
      mSenderInfo.setDeliveryType(type);
      mSenderInfo.setFromAddress(address);
      mMessenger.setMessageListener(this);
      mMessenger.setStatusListener(this);
      mMessenger.addEndPoint(new EndPoint(address, type));
      mMessenger.start();

      // log the result
      System.out.println("Transient client started.");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Stops the messenger and reports the stop status.
   */
  public void stop()
  {
    try
    {
      mMessenger.stop();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    System.out.println("Transient client stopped.");
  }

  /**
   * Reports the initializing status.
   *
   * @param properties hookup properties
   */
  public void init(Properties properties)
  {
    System.out.println("Transient client initialized.");
  }

  /**
   * Reports the destroy status.
   */
  public void destroy()
  {
    System.out.println("Transient client destroyed.");
  }

  /**
   * Reports the message sending status.
   *
   * @param id message ID
   * @param status sending status
   * @return operation code
   */
  public int onStatus(String id, Status status)
  {
    System.out.println("Got sending status (" + id + "): " +
      status.getContent());
    
    // all things are done
    return SUCCEEDED;
  }

  /**
   * Processes the incoming messages.
   *
   * @param address sender's address
   * @param info device information
   * @param destination address the message was sent to
   * @param message incoming message
   * @return operation code
   */
  public int onMessage(String address, DeviceInfo info, String destination,
    Message message)
  {
    // log the incoming message
    String subject = message.getSubject();
    String content = (String)message.getContent();
    if (subject == null) subject = "";
    if (content == null) content = "";
    Message reply = new Message();
    reply.setContentType("text/plain");
    reply.setSubject("Re: " + subject);
    mSenderInfo.setFromAddress(destination);
    System.out.println("Got message from " + address + " to " + destination +
                       ": " + content);

    // reverse the content of incoming message
    int i, n= content.length();
    StringBuffer buffer = new StringBuffer(n);
    for (i=n-1; i>=0; i--) buffer.append(content.charAt(i));
    content = buffer.toString();

    // reply the reverse-content message
    reply.setContent(content);
    mDestination.setAddress(address);
    mDestination.setDeviceInfo(info);
    try
    {
      String mid = mMessenger.send(mDestination, mSenderInfo, reply, null);
      System.out.println("Reply to " + address + " (" + mid + "): " + content);
    }
    catch (Exception e)
    {
      e.printStackTrace(System.out);
    }

    // all things are done
    return SUCCEEDED;
  }
}
