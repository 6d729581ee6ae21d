/*
 * Defines the checked exception that the push client throws, built from a message text, a wrapped
 * cause or an integer error code. Callers pass the message constants below to the String
 * constructor, as when a server lacks a requested method or returns no version data.
 */
package oracle.panama.messaging.push;

/**
 * Exceptions for messaging gateway
 */
public class PushException extends Exception
{
  /**
   * Constants ending in a colon or space, such as this one, UNSUPPORTED_VERSION and
   * NO_FROM_ADDRESS, read as prefixes for the offending value that a caller appends.
   */
  public static final String INVALID_VALUE	= "Invalide value for field:";
  public static final String NO_MESSAGING_GATEWAY  = "No Messaging gateway defined";
  public static final String NO_RESPONSE_DATA      = "No response data from gateway.";
  public static final String UNSUPPORTED_VERSION   = "Unsupported version: ";
  public static final String BAD_USER_OR_PASSWORD  = "Bad username or password";


  public static final String NO_FROM_ADDRESS	         = "No from address for ";
  public static final String NO_TRANSPORT	             = "No transport (delivery type) in the request";
  public static final String NO_RECIPIENTS	           = "No recipients in the request";
  public static final String NO_MESSAGE_BODY	         = "No message body in the request";
  public static final String NO_MESSAGE_ENCODING	     = "No message encoding (content type) in the request";
  public static final String NO_MESSAGE_PART	         = "No body part or multipart  in the request";
  public static final String CAN_NOT_CREATE_MESSAGING_SERVER_OBJ = "Can't create MessagingServer Object.";
  public static final String UNKNOW_EXCEPTION		     = "Unknow Exception";
  public static final String TRANSPORT_EXCEPTION     = "Transport Exception has been thrown out";
  public static final String ILLEGAL_ADDRESS         = "Illegal address found.";
  public static final String ILLEGAL_RECIPIENT_ADDRESS = "Illegal recipient(s) address found.";
  public static final String SQL_EXCEPTION           = "SQL exception caught.";
  public static final String NOT_SUPPORTED_BY_SERVER = "This method is not supported by Push server";


  /**
   * Set only by the int constructor, so exceptions built from a message or a cause report 0.
   */
  private int errorCode = 0;

  /**
   * Calls super() with no text, so getMessage returns null and only the code identifies the error.
   */
  public PushException(int errorCode)
  {
    super();
    this.errorCode = errorCode;
  }

  public PushException(String e) {
    super(e);
  }

  public PushException(Throwable e) {
    super(e);
  }

  public int getErrorCode(){
    return errorCode;
  }
}
