package oracle.panama.messaging.transport;

import oracle.panama.messaging.common.Message;

/**
 * Drivers call this for each received message; the result is one of the Listener codes.
 */
public interface MessageListener extends Listener {
  
  /**
   * Callback signaling the receipt of a message by a driver
   * @param source Message source (messengerId)
   * @param deviceInfo Device information
   * @param to Recipient address
   * @param msg Message object
   * @return message ignored when SUCCEEDED, FAILED, IGNORED and unknown when 
   * not processed.
   **/
  public int onMessage(String source, DeviceInfo deviceInfo, String 
    to, Message msg);
  
}
