package oracle.panama.messaging.push;

import java.util.Vector;

import org.apache.soap.Fault;
import org.apache.soap.SOAPException;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.Response;

/**
 * PushLite API to access, send and get messages from Push server
 */
public class PushLite extends PushClientBase{

  private static final String DEFAULT_TEXT_CONTENT_TYPE = "text/plain";
  /**
   * Stays empty until the first SOAP call. checkServerVersion then fills it once.
   */
  private String serverVersion = ""; // push server version

  /**
   * Any server version starting with this prefix is treated as the older server. Such a server
   * gets no failover send and no callback registration.
   */
  private static String VERSION_902 = "9.0.2.";

// Listener for callback
  private Thread httpCallbackListener = null;


  /**
   * Constructor
   * @param messagingGatewayURL the messaging gateway URL
   * @param username the user name
   * @param password the password
   */
  public PushLite(String messagingGatewayURL, String username, String password) throws PushException
  {
    super(messagingGatewayURL, username, password);
  }

  /////////////////////////////////////////////////////////////////
  // PushLite interface
  /////////////////////////////////////////////////////////////////
  /**
   * send a message to Server
   * @param fromAddresses sender addresses
   * @param toAddresses recipient addresses
   * @param message a text message to send
   * @return an array of unique messages IDs corresponded to a list of recipients
   * @throws PushException if Push server reports an error
   *
   */
  public String[] send(String[] fromAddresses, String[] toAddresses,  String message)
                   throws PushException
  {
    return send(fromAddresses, null, toAddresses, null, null, message, DEFAULT_TEXT_CONTENT_TYPE);
  }

  /**
   * send a message to Server with failover
   * @param fromAddresses sender addresses
   * @param toAddresses recipient addresses to send
   * @param message a text message to send
   * @return an array of unique messages IDs corresponded to a list of recipients
   * @throws PushException if Push server reports an error
   *
   */
  public String[] sendMsg(String[] fromAddresses, String[] toAddresses,  String message)
                   throws PushException
  {
    return sendMsg(fromAddresses, null, toAddresses, null, null, message, DEFAULT_TEXT_CONTENT_TYPE);
  }

  /**
   * send a message to Server
   * @param fromAddresses sender addresses
   * @param replyTOs reply to addresses to send
   * @param recipients recipient addresses to send
   * @param associatedKeys business keys associated with each recipient
   * @param subject message subject
   * @param message message content to send
   * @param encoding message encoding/content type
   * @return an array of unique messages IDs corresponded to a list of recipients
   * @throws PushException if Push server reports an error
   *
   */
  public String[] send(String[] fromAddresses,
                       String[] replyTOs,
                       String[] recipients,
                       String[] associatedKeys,
                       String subject,
                       String message,
                       String encoding)
                      throws PushException
  {
    // A null encoding falls back to text/plain. All other arguments are passed on unchanged, nulls
    // included.
    if(encoding == null) encoding = DEFAULT_TEXT_CONTENT_TYPE;

    // With a gateway URL the request goes out over SOAP. Otherwise it is handed straight to the
    // local pushServer with the same arguments.
    if (isMessagingGatewaySet())
      return soapSend(fromAddresses, replyTOs, recipients, associatedKeys, subject, message, encoding, "sendText");  // SOAP API
    else
      return pushServer.sendText(username, password, fromAddresses, replyTOs, recipients, associatedKeys, subject, message, encoding);      // OFFLINE mode
  }

  /**
   * send a message to Server with failover
   * @param fromAddresses sender addresses
   * @param replyTOs reply to addresses to send
   * @param recipients recipient addresses to send
   * @param associatedKeys business keys associated with each recipient
   * @param subject message subject
   * @param message message content to send
   * @param encoding message encoding/content type
   * @return an array of unique messages IDs corresponded to a list of recipients
   * @throws PushException if Push server reports an error or does not support this method
   *
   */
  public String[] sendMsg(String[] fromAddresses,
                       String[] replyTOs,
                       String[] recipients,
                       String[] associatedKeys,
                       String subject,
                       String message,
                       String encoding)
                      throws PushException
  {
    // serverVersion is filled only by buildCall, so in SOAP mode it is fetched here before the
    // test.
    if (isMessagingGatewaySet()) buildCall();
    if(serverVersion.startsWith(VERSION_902))
      throw new PushException(PushException.NOT_SUPPORTED_BY_SERVER);

    if(encoding == null) encoding = DEFAULT_TEXT_CONTENT_TYPE;

    if (isMessagingGatewaySet())
      return soapSend(fromAddresses, replyTOs, recipients, associatedKeys, subject, message, encoding, "sendTextWithFailover");      // SOAP API
    else
      return pushServer.sendTextWithFailover(username, password, fromAddresses, replyTOs, recipients, associatedKeys, subject, message, encoding);      // OFFLINE mode
  }

  /*
   * SOAP implementation of send
   */
  private String[] soapSend(String[] fromAddresses,
                          String[] replyTOs,
                          String[] recipients,
                          String[] associatedKeys,
                          String subject,
                          String message,
                          String encoding,
                          String sendMethod)
                      throws PushException
  {
    // buildCall may contact the server for its version and start the callback listener. It runs
    // before any parameter is built.
    Call call  = buildCall();

    call.setMethodName(sendMethod);

  // build Parameters
    Vector params = new Vector();
  // Both sendText and sendTextWithFailover receive this same nine-parameter list, so a change here
  // affects both. The Class caches are filled on first use.
  params.addElement(new Parameter("username",     stringClass==null? (stringClass = loadClass("java.lang.String"))      : stringClass, username, null));
  params.addElement(new Parameter("password",     stringClass==null? (stringClass = loadClass("java.lang.String"))      : stringClass, password, null));
  params.addElement(new Parameter("senders",      stringArrayClass==null? (stringArrayClass = loadClass("[Ljava.lang.String;"))  : stringArrayClass, fromAddresses, null));
  params.addElement(new Parameter("reply_tos",    stringArrayClass==null? (stringArrayClass = loadClass("[Ljava.lang.String;"))  : stringArrayClass, replyTOs, null));
  params.addElement(new Parameter("recipients",   stringArrayClass==null? (stringArrayClass = loadClass("[Ljava.lang.String;"))  : stringArrayClass, recipients, null));
  params.addElement(new Parameter("associated_keys",  stringArrayClass==null? (stringArrayClass = loadClass("[Ljava.lang.String;"))  : stringArrayClass, associatedKeys, null));
  params.addElement(new Parameter("subject",      stringClass==null? (stringClass = loadClass("java.lang.String"))      : stringClass, subject, null));
  params.addElement(new Parameter("message",      stringClass==null? (stringClass = loadClass("java.lang.String"))      : stringClass, message, null));
  params.addElement(new Parameter("encoding",     stringClass==null? (stringClass = loadClass("java.lang.String"))      : stringClass, encoding, null));

    call.setParams(params);

    Response resp = null;

    try {
      // The empty string is the SOAPAction value sent with the call.
      resp = call.invoke(url, "");
    } catch (SOAPException e) {
      // The transport error is flattened into a message string. The cause is not attached and the
      // error code stays 0.
      throw new PushException("Caught SOAPException (" +
                            e.getFaultCode() + "): " +
                            e.getMessage());
    }

    String[] messageIDs = null;

    // Check the response.
    if (!resp.generatedFault()) {
      Parameter ret = resp.getReturnValue();
      Object       value = ret.getValue();
      // A return value of any other type fails with ClassCastException, not PushException.
      messageIDs = (String[]) value;

    } else {
      Fault fault = resp.getFault();
      // A server-side fault is reported only as message text.
      throw new PushException ("SOAP: Generated fault: " +
                        "  Fault Code   = " + fault.getFaultCode() +
                        "  Fault String = " + fault.getFaultString());
    }

    return messageIDs;
  }


  /**
   * get delivery status from Platform
   * @param messageID a unique transaction message ID
   * @return the status string
   * @throws PushException if gateway reports an error
   *
   */
  public String getStatus(String messageID)
    throws PushException
  {
    if (isMessagingGatewaySet())
      return soapGetStatus(messageID);                   //  SOAP API
    else
      return pushServer.getStatusByMsgID(username, password, messageID); // OFFLINE mode
  }

  /*
   * SOAP implementation of soapGetStatus
   */
  private String soapGetStatus(String messageID)
   throws PushException
  {
    // Same sequence as soapSend: build the call, set the method, add named parameters, invoke,
    // then unwrap the result or the fault.
    Call call  = buildCall();

    call.setMethodName("getStatusByMsgID");

  // build Parameters
  Vector params = new Vector();
  params.addElement(new Parameter("username",   stringClass==null? (stringClass = loadClass("java.lang.String")) : stringClass, username, null));
  params.addElement(new Parameter("password",   stringClass==null? (stringClass = loadClass("java.lang.String")) : stringClass, password, null));
  params.addElement(new Parameter("messageID",  stringClass==null? (stringClass = loadClass("java.lang.String")) : stringClass, messageID, null));

    call.setParams(params);

    Response resp = null;

    try {
      resp = call.invoke(url, "");
    } catch (SOAPException e) {
      throw new PushException(" SOAP: Caught SOAPException (" +
                            e.getFaultCode() + "): " +
                            e.getMessage());
    }

    String status = null;

    // Check the response.
    if (!resp.generatedFault()) {
      Parameter ret = resp.getReturnValue();
      Object       value = ret.getValue();
      status = (String) value;

    } else {
      Fault fault = resp.getFault();
      throw new PushException ("SOAP: Generated fault: " +
                        "  Fault Code   = " + fault.getFaultCode() +
                        "  Fault String = " + fault.getFaultString());
    }

    return status;
  }

  /**
   * get delivery statuses from Platform
   * @param messageIDs unique transaction message IDs
   * @return the status strings
   * @throws PushException if gateway reports an error
   *
   */
  public String[] getStatus(String[] messageIDs)
    throws PushException
  {
    if (isMessagingGatewaySet())
      return soapGetStatus(messageIDs);                   //  SOAP API
    else
      return pushServer.getStatusesByMsgIDs(username, password, messageIDs); // OFFLINE mode
  }

  /*
   * SOAP implementation of soapGetStatus
   */
  private String[] soapGetStatus(String[] messageIDs)
   throws PushException
  {
    Call call  = buildCall();

    call.setMethodName("getStatusesByMsgIDs");

  // build Parameters
  Vector params = new Vector();
  params.addElement(new Parameter("username",    stringClass==null? (stringClass = loadClass("java.lang.String")) : stringClass, username, null));
  params.addElement(new Parameter("password",    stringClass==null? (stringClass = loadClass("java.lang.String")) : stringClass, password, null));
  params.addElement(new Parameter("messageIDs",  stringArrayClass==null? (stringArrayClass = loadClass("[Ljava.lang.String;")) : stringArrayClass, messageIDs, null));

    call.setParams(params);

    Response resp = null;

    try {
      resp = call.invoke(url, "");
    } catch (SOAPException e) {
      throw new PushException(" SOAP: Caught SOAPException (" +
                            e.getFaultCode() + "): " +
                            e.getMessage());
    }

    String[] status = null;

    // Check the response.
    if (!resp.generatedFault()) {
      Parameter ret = resp.getReturnValue();
      Object       value = ret.getValue();
      // The server is expected to return a String array. Any other type fails with
      // ClassCastException.
      status = (String[]) value;

    } else {
      Fault fault = resp.getFault();
      throw new PushException ("SOAP: Generated fault: " +
                        "  Fault Code   = " + fault.getFaultCode() +
                        "  Fault String = " + fault.getFaultString());
    }

    return status;
  }

  /** build a call object */
  private Call buildCall()
    throws PushException
   {
    Call call = createCall();

    // Runs on every call, but the version is fetched only while serverVersion is null or empty.
    checkServerVersion(call);

    return call;
  }


  // check and set server version
  private void checkServerVersion(Call call)
    throws PushException
  {
    try
    {
      // If the server reports an empty version, the fetch is repeated on the next call.
      if(serverVersion == null || serverVersion.length()==0)  // empty
        serverVersion = getServerVersion();

      if(!serverVersion.startsWith(VERSION_902))  // not 9.0.2
      {
        // A callback listener is started only when a status listener is set and the local port is
        // positive. The null check keeps it to one listener per instance.
        if((statusListener != null) && (localHttpServerPort>0)){   // reg callback
          if(httpCallbackListener == null){
            // As a daemon thread, the listener does not keep the JVM alive after the caller's
            // threads end. Registration happens after the thread is started; if it throws, the
            // thread is stopped and the field stays null, so the next call tries again.
            httpCallbackListener = startCallbackListener();
          }
        }
      }
    }
    catch (PushException e)
    {
      // Any failure from the version fetch or callback registration surfaces as NO_RESPONSE_DATA.
      // The original message is dropped.
      throw new PushException(PushException.NO_RESPONSE_DATA);
    }
  }

  /////////////////////////////////////////////////////////////////
  // helper functions
  /////////////////////////////////////////////////////////////////
  // loads a class by name, failing with NoClassDefFoundError if it is missing
  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  /**
   * Filled lazily by the SOAP methods through loadClass. A concurrent first use just loads the
   * same class again.
   */
  static Class stringClass;
  static Class stringArrayClass;
}
