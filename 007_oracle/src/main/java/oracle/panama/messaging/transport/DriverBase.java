package oracle.panama.messaging.transport;

import java.util.Properties;

/**
 * Shared base for Driver and XDriver. The mode values act as bit flags: SEND_RECEIVE (17) equals
 * SEND (1) | RECEIVE (16), so (17 & RECEIVE) != 0 holds, and FAILED (0) sets no bit. New modes
 * should use unused bits. getStatus returns void, so results arrive only through the registered
 * StatusListener.
 */
public interface DriverBase {
  
  /**
   * Driver performs send
   **/
  public static final int SEND = 1;
  
  /**
   * Driver performs receive
   **/
  public static final int RECEIVE = 16;
  
  /**
   * Driver performs receive and send
   **/
  public static final int SEND_RECEIVE = 17;
  
  /**
   * Driver fails to work
   **/
  public static final int FAILED = 0;
  
  /**
   * Driver's message ID's maximum length.
   **/
  public static final int MESSAGE_ID_MAX_LENGTH = 128;
  
  /**
   * <p>Initialize driver. </p>
   * <p>Sometimes a misconfigured parameter is omitted by a driver or may be 
   * implemented by the factory, a warning returned from the driver is thus
   * needed. </p>
   * @param props initialization properites. Typical parameters include: 
   * host, port and other relevant parameters.
   **/
  public int init(Properties props);
  
  /**
   * Get driver's parameter descriptors.
   * @return driver's parameter descriptors, null for no parameters.
   **/
  public Parameter[] getParameters();
  
  /**
   * Destroy driver (finalize)
   **/
  public void destroy();
  
  /**
   * Get driver's version information.
   * @return driver's version
   **/
  public String getVersion();
  
  /**
   * Get driver's summary information.
   * @return driver's summary info.
   **/
  public String getInfo();
  
  /**
   * Request the driver to update the delivery status of the given message.
   * Notifications from the driver of the newly generated statuses are sent to 
   * registered StatusListener instances.
   * @param messageId the message ID of the message whose status needs to be 
   * updated.
   **/
  public void getStatus(String messageId);
  
  /**
   * Request the driver to update the delivery status for an array of messages.
   * Notifications from the driver of the newly generated statuses are sent to 
   * the registered StatusListener instances.
   * @param messageIds the message IDs of the messages whose status needs to be 
   * updated
   **/
  public void getStatus(String[] messageIds);
  
  /**
   * Check whether driver sends notification. It returns true when driver sends
   * notification.
   * @return true if driver notifies message reception to related listeners
   **/
  public boolean queryNotifying();
  
  /**
   * Check whether driver performs tracking
   * @return true if driver performs tracking
   **/
  public boolean queryTracking();
  
  /**
   * Request the driver to receive messages. Notifications from the driver of
   * newly received messages are sent to the registered MessageListener 
   * instances.
   **/
  public void receive() throws DriverException;
  
}
