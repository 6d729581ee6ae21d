package oracle.panama.messaging.transport;

import java.util.Properties;

import oracle.panama.messaging.common.Message;

/**
 * Hooks run as a chain and may change the destination, sender info or message in place. A later
 * hook sees earlier changes, so registration order matters.
 */
public interface GeneralHook {
  
  /**
   * Receives the hook's configuration before any onMessage call.
   */
  public void init(Properties properties);
  
  public void destroy();
  
  /**
   * Programmer able to intercept the processing of a message. The hook is able
   * to add / modify the information of the message (to add information to the
   * destination, message info, sender info or message). Since there may be
   * multiple hooks for an event one hook may change the destination or message
   * info and the next hook in the chain can read it.
   * @param dest the destination.
   * @param sender information about the sender.
   * @param msg the message.
   **/
  public void onMessage(Destination dest, SenderInfo sender, 
    Message msg);
  
  /**
   * Programmer able to intercept the processing of an array of messages. The 
   * hook is able to add / modify the information of the message (to add 
   * information to the destination, message info, sender info or message). 
   * Since there may be multiple hooks for an event, one hook may change the 
   * destinations or message infos and the next hook in the chain can read it.
   * @param dests the destinations.
   * @param senders information about the sender (multiple senders are needed to
   * account for accounts from multiple servers).
   * @param msg the message.
   **/
  public void onMessage(Destination[] dests, SenderInfo[] senders, 
    Message msg);
  
}
