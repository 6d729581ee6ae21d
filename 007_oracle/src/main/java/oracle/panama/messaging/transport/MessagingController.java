package oracle.panama.messaging.transport;

/**
 * Application entry point, reached through TransportLocator.getMessagingController().
 * getMessenger() with no name returns the default messenger; getMessenger(name) selects one by
 * name.
 */
public interface MessagingController {
  
  /**
   * Get this Messaging Controller's version.
   * @return version a string representing the version.
   **/
  public String getVersion();
  
  /**
   * Get messenger's name.
   * @param name of the messenger to be found.
   * @return a messenger represented with the given name.
   **/
  public Messenger getMessenger(String name);
  
  /**
   * Get default messenger.
   * @return the default messenger.
   **/
  public Messenger getMessenger();
  
  /**
   * Get currently available driver informations.
   * @return an array of driver information objects.
   **/
  public DriverInfo[] getDriverInfos() throws TransportException;
  
  /**
   * Get supported delivery types.
   * @return the supported delivery types.
   **/
  public String[] getDeliveryTypes() throws TransportException;
  
}
