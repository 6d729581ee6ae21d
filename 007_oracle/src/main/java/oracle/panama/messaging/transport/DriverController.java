package oracle.panama.messaging.transport;

/**
 * Gives drivers access to the framework's listeners and smart message encoders. It is obtained
 * through TransportLocator.getDriverController().
 */
public interface DriverController {
  
  /**
   * Get the version of current driver framework implementation
   * @return version string
   **/
  public String getVersion();
  
  /**
   * Get the message listener the driver control assigns.
   * @return message listener
   **/
  public MessageListener getMessageListener();
  
  /**
   * Get the status listener the driver control assigns.
   * @return status listener
   **/
  public StatusListener getStatusListener();
  
  /**
   * Get smart message encoders.
   * @return an array of smart message encoders
   **/
  public SmartMsgEncoder[] getSmartMsgEncoders();
  
}
