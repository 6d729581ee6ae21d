package oracle.panama.messaging.transport;

/**
 * Receives changes in a message's delivery status. It returns SUCCEEDED, FAILED or IGNORED from
 * Listener.
 */
public interface StatusListener extends Listener {
  
  /**
   * Callback signaling the receipt of describing a change in the delivery of 
   * a given message
   * @param messageId Unique identifier for the message.
   * @param status Received status.
   * @return SUCCEEDED or FAILED or IGNORED
   **/
  public int onStatus(String messageId, Status status);
  
}
