package oracle.panama.messaging.transport;

import oracle.panama.messaging.common.Message;

/**
 * Sends with flat per-call parameters and returns message ids. XDriver is the counterpart that
 * takes Address, Profile and Report objects.
 */
public interface Driver extends DriverBase {
  
  /**
   * Sends to one address and returns one id. In the two array overloads, deliveryModes pairs by
   * index with addresses. One overload takes a single deliveryType before the addresses; the other
   * takes a per-address deliveryTypes array before them. Ids are expected to fit
   * MESSAGE_ID_MAX_LENGTH (128).
   */
  public String send(String deliveryType, String address, int 
    deliveryMode, String encoding, int tracking, int expiration, int 
    reliability, int priority, String fromAddress, String replyTo, String messageId,
    Message message) throws DriverException;
  
  /**
   * Send a message to an array of destinations.
   * @param deliveryType the destination/delivery type supported by the driver.
   * This is simply a helper paramter to specify the destination/delivery type.
   * In case there are many destinations of different destination/delivery 
   * types, the specified eliveryType should be used for all the destinations.
   * @param tracking defines how tracking is done (through server or through 
   * devices). The default value is TRACKING_NONE.
   * @param encoding the encoding of the message.
   * @param replyTo the return address to which the driver can reply with the
   * ReadAcknowledgement status.
   * @param message the message to be sent.
   * @throws DriverException when error occurs.
   * @return Message IDs.
   **/
  public String[] send(String deliveryType, String[] addresses, int[] 
    deliveryModes, String encoding, int tracking, int expiration, int 
    reliability, int priority, String fromAddress, String replyTo, String 
    messageId, Message message) throws DriverException;
  
  /**
   * Send a message to an array of destinations using its destination/delivery
   * type.
   * @param deliveryTypes the destination/delivery types that matching the 
   * addresses. 
   * @param tracking defines how tracking is done (through server or through
   * devices). The default value is TRACKING_NONE.
   * @param encoding the encoding of the message.
   * @param replyTo the return address to which the driver can reply with the
   * ReadAcknowledgement status.
   * @param message the message to be sent.
   * @throws DriverException when error occurs.
   * @return Message IDs.
   **/
  public String[] send(String[] deliveryTypes, String[] addresses, 
    int[] deliveryModes, String encoding, int tracking, int expiration,
    int reliability, int priority, String fromAddress, String replyTo, String 
    messageId, Message message) throws DriverException;
  
}
