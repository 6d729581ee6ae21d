package oracle.panama.messaging.transport;

/**
 * Return codes for listener callbacks. UNKNOWN (0) means the event was not processed. IGNORED
 * means the listener is removed from registration.
 */
public interface Listener {
  
  /**
   * Listener can not be processed.
   **/
  public static final int UNKNOWN = 0;
  
  /**
   * Listener fails to be processed
   **/
  public static final int FAILED = 1;
  
  /**
   * Listener succeeds to be processed
   **/
  public static final int SUCCEEDED = 2;
  
  /**
   * Listener is ignored and deleted from registration
   **/
  public static final int IGNORED = 3;
  
}
