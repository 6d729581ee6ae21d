package oracle.panama.messaging.push;

/**
 * Receives the status notifications of the messages a push client has sent.
 */
public interface StatusListener
{
  /**
   * Called each time the status of a sent message changes.
   */
  public void onStatus(Status status);
}
