package oracle.panama.messaging.transport;

import oracle.panama.messaging.common.Message;
import oracle.panama.messaging.common.MessageInfo;

/**
 * Hook event points: PRE_SEND (0) runs before POST_SEND (1), and PRE_RECEIVE (2) runs before
 * POST_RECEIVE (3). Every send overload takes options as KEY=VALUE strings. Array overloads pair
 * dests, senders, dinfos and returned ids by index, so the i-th returned id belongs to the i-th
 * destination. An overload that takes one DeviceInfo or one MessageInfo applies it to every
 * destination. getStatus(String[]) keeps input positions in its result, and a notification can
 * still reach the StatusListener after a status is returned. The message, status and error
 * listeners each have a setter and a no-argument remove method that clears whatever was set. Error
 * end points are added and removed one at a time or as arrays, and removeAllEndPoints clears them
 * all. General hooks are grouped by an int type, and removeGeneralHooks(type) drops every hook of
 * that type at once.
 */
public interface Messenger {
  
  /**
   * Event happens just before a message sending.
   **/
  public static final int PRE_SEND = 0;
  
  /**
   * Event happens just after a message sending.
   **/
  public static final int POST_SEND = 1;
  
  /**
   * Event happens just before a message receiving.
   **/
  public static final int PRE_RECEIVE = 2;
  
  /**
   * Event happens just after a message receiving.
   **/
  public static final int POST_RECEIVE = 3;

  /**
   * Gets the name of the current messenger
   * @return the name of the current messenger
   **/
  public String getName();

  /**
   * Starting can fail with TransportException, which the caller must handle.
   */
  public void start() throws TransportException;

  /**
   * Stopping can fail too, with TransportException.
   */
  public void stop() throws TransportException;

  /**
   * Lets callers check state before sending or changing the receiving thread count.
   */
  public boolean isStarted();
  
  /**
   * Set number of receiving threads, this is useful when messages come from
   * various drivers at the same time.
   * @param n number of receiving threads.
   **/
  public void setNumOfReceivingThreads(int n);
  
  /**
   * Get number of receiving threads
   * @return anumber of receiving threads.
   **/
  public int getNumOfReceivingThreads();

  /**
   * Send a message to a destination.
   * @param dest the destination (and its supported delivery type) to send the
   * message to.
   * @param sender information about the user who initiates the message.
   * @param content the content of the message.
   * @param options some driver-specific options (KEY=VALUE pairs).
   * @return message identifier (MSG_ID) if successful.
   **/
  public String send(Destination dest, SenderInfo sender, String 
    content, String[] options) throws TransportException;

  /**
   * Send a message to a destination (and its supported delivery type).
   * @param msg defines the message to be sent.
   * @param options some driver-specific options (KEY=VALUE pairs) such as 
   * encoding, tracking, reliability, and etc.
   * @return message identifier (MSG_ID) of the sent message.
   **/
  public String send(Destination dest, SenderInfo sender, Message 
    msg, String[] options) throws TransportException;
  
  /**
   * Send a message to the given destinations (and their supported delivery 
   * types).
   * @param dests the destinations (and their supported delivery types) to send
   * the message to.
   * @param sender information about the user who sends the message of senders 
   * to send the message to.
   * @param msg defines the message to be sent.
   * @param options some driver-specific options (KEY=VALUE pairs) such as 
   * encoding, tracking, reliability, and etc.
   * @return an array of message identifiers (MSG_ID) for each sent message 
   * respectively (in the same order of dests).
   **/
  public String[] send(Destination[] dests, SenderInfo[] senders, 
    Message msg, String[] options) throws TransportException;
  
  /**
   * Send a message to the given destinations through the preferred driver with 
   * the given delivery.
   * @param dests the destinations (and their supported delivery types) to send
   * the message to.
   * @param sender information about the user who sends the message of senders 
   * array to send the message to.
   * @param dinfo device information to which the delivery should provide a 
   * specific service capability such as carrier name.
   * @param msg defines the message to be sent.
   * @param options some driver-specific options (KEY=VALUE pairs) such as
   * encoding, tracking, reliability, and etc.
   * @return an array of message identifiers (MSG_ID) for each sent message 
   * respectively (in the same order of recipients).
   **/
  public String[] send(Destination[] dests, SenderInfo[] senders, 
    DeviceInfo dinfo, Message msg, String[] options) throws TransportException;
  
  /**
   * Send a message for the given destinations (destination i contains ith 
   * destination, delivery driver, message information (delivery type, 
   * protocol, and number of chunks) and device information (model, carrier, 
   * language, etc.)).
   * @param dests the destinations (and their supported delivery types) to send
   * the message to of driverIds to send the message to.
   * @param sender information about the user who sends the message of senders
   * from different servers to send the message to.
   * @param dinfos devices' information to which the delivery should provide a 
   * specific service capability such as carrier name.
   * @param msg defines the message to be sent.
   * @param options some driver-specific options (KEY=VALUE pairs) such as 
   * encoding, tracking, reliability, and etc.
   * @return an array of message identifiers (MSG_ID) for each sent message 
   * respectively (in the same order of recipients).
   **/
  public String[] send(Destination[] dests, SenderInfo[] senders, 
    DeviceInfo[] dinfos, Message msg, String[] options) throws 
    TransportException;
  
  /**
   * Send a message to a given destination through the preferred driver with 
   * the given delivery information.
   * @param dests the destinations (and their supported delivery types) to 
   * send the message to.
   * @param sender information about the user who sends the message of senders
   * from different servers to send the message to.
   * @param minfo defines message information to which the delivery should 
   * provide a specific service capability such as encoding type and can 
   * enforce the delivery mode.
   * @param msg defines the message to be sent.
   * @param options some driver-specific options (KEY=VALUE pairs) such as 
   * encoding, tracking, reliability, and etc.
   * @return an array of message identifiers (MSG_ID) for each sent message 
   * respectively (in the same order of dests).
   **/
  public String[] send(Destination[] dests, SenderInfo[] senders, 
    MessageInfo minfo, Message msg, String[] options) throws 
    TransportException;
  
  /**
   * Send a message for the given destination (a recipient array that contains 
   * device information to which the delivery should provide a specific service 
   * capability such as carrier name, destination i contains ith destination, 
   * delivery driver, message info (delivery type, protocol, and number of 
   * chunks).
   * @param msg defines the message to be sent.
   * @param minfo defines delivery information to which the delivery should 
   * provide a specific service capability such as encoding type and can 
   * enfoce the delivery mode.
   * @return an array of message identifiers (MSG_ID) for each sent message 
   * respectively (in the same order of dests). Legal number is numDests >= 
   * numOrigins >= numOrigins.
   **/
  public String[] send(Destination[] dests, SenderInfo[] senders, 
    DeviceInfo[] dinfos, MessageInfo minfo, Message msg, String[] options) 
    throws TransportException;
  
  /**
   * Get the delivery status of one message.
   * @param msg the message whose status is to be retrieved.
   * @return status of the message
   * @warning The notification may be routed to the previously registered 
   * StatusListener even if StatusListener.SUCCEEDED is returned.
   **/
  public Status getStatus(String msg) throws TransportException;
  
  /**
   * Get an array of delivery statuses for an array of messages.
   * @param msgs the array of messages whose statuses are to be retrieved.
   * @return an array of statuses of the messages respectively (positions are 
   * retained)
   * @warning The notification of the status may be routed to the previously 
   * registered StatusListener even if StatusListener.SUCCEEDED is returned.
   **/
  public Status[] getStatus(String[] msgs) throws TransportException;
  
  /**
   * Set message listener.
   * @param listener the listener to be notified about messages reception and
   * processed by this messenger and its drivers.
   **/
  public void setMessageListener(MessageListener listener);
  
  /**
   * Remove the message listener previously set.
   **/
  public void removeMessageListener();
  
  /**
   * Set status listener.
   * @param listener the listener to be notified about statuses processed by 
   * this messenger and its drivers (the listener is added to each driver).
   **/
  public void setStatusListener(StatusListener listener);
  
  /**
   * Remove the status listener previously set.
   **/
  public void removeStatusListener();

  /**
   * Set error listener.
   * @param listener the listener to be notified about error statuses processed
   * by this messenger and its drivers (the listener is added to each driver).
   **/
  public void setErrorListener(StatusListener listener);
  
  /**
   * Remove the error listener previously set.
   **/
  public void removeErrorListener();
  
  /**
   * Get all end points specified for errors.
   * @return an array of end points.
   **/
  public EndPoint[] getEndPoints();
  
  /**
   * Add an end point to receive errors.
   * @param ep the end point to be added
   **/
  public void addEndPoint(EndPoint ep);
  
  /**
   * Add end points to receive errors.
   * @param eps an array of end points to be added
   **/
  public void addEndPoints(EndPoint[] eps);
  
  /**
   * Remove the end point specified for errors.
   * @param ep the end point to be removed.
   **/
  public void removeEndPoint(EndPoint ep);
  
  /**
   * Remove the array of end points specified for errors.
   * @param eps an array of end points to be removed.
   **/
  public void removeEndPoints(EndPoint[] eps);
  
  /**
   * Remove all end points.
   **/
  public void removeAllEndPoints();
  
  /**
   * Get all general handlers registed at the specified processing type.
   * @param type the type of processing ordering such as POST_ONRECEIVE, 
   * PRE_ONRECEIVE, POST_ONSEND, PRE_ONSEND
   * @return an array of hooks specified in the properties file with the
   * given type in the parameter.
   **/
  public GeneralHook[] getGeneralHooks(int type);
  
  /**
   * Add the specified hook to be invoked for the given processing type.
   * @param type the type of processing to invoke the hook: PRE_ONSEND, 
   * POST_ONSEND, PRE_ONRECEIVE, POST_ONRECEIVE.
   * @param hook the custom low-level hook implementation to be invoked at a
   * pre-defined order.
   **/
  public void addGeneralHook(int type, GeneralHook hook);
  
  /**
   * Remove the specified hook assigned at the given processing type.
   * @param type the type of processing ordering: PRE_ONSEND, POST_ONSEND,
   * PRE_ONRECEIVE, POST_ONRECEIVE.
   * @param hook the hook to be removed.
   **/
  public void removeGeneralHook(int type, GeneralHook hook);
  
  /**
   * Remove a hook assigned at the given processing type.
   * @param type the type of processing ordering: PRE_ONSEND, POST_ONSEND,
   * PRE_ONRECEIVE, POST_ONRECEIVE
   **/
  public void removeGeneralHooks(int type);
  
}
