package oracle.panama.messaging.transport;

import java.util.Properties;

import oracle.panama.messaging.common.Message;
import oracle.panama.messaging.common.MessageInfo;

/**
 * The DeviceInfo/MessageInfo overload returns a messenger id. The Destination overloads return
 * void, so callers read no choice from them directly.
 */
public interface DriverFinder {
  
  /**
   * Initialize driver finder.
   * @param properties finder configuration parameters such as caches and driver
   * locations
   **/
  public void init(Properties properties);
  
  /**
   * Counterpart to init.
   */
  public void destroy();
  
  /**
   * Retrieve the API version the implementation based on.
   * @return a string representing the API version.
   **/
  public String getVersion();
  
  /**
   * Find the ID of an appropriate messenger for a destination.
   * @param dinfo the destination's information to find a driver.
   * @param minfo the message info to find a driver.
   * @param msg the message to be sent.
   * @return ID of the messenger capable of performing the initial destination 
   * to device mapping
   **/
  public String getDriver(DeviceInfo dinfo, MessageInfo minfo, Message msg);
  
  /**
   * Find the destination's driver.
   * @param dest the destination (might have speed or cost preferences) for 
   * which a driver is to be found.
   * @param msg the message to be sent.
   **/
  public void getDriver(Destination dest, Message msg);
  
  /**
   * Find an array of destinations' drivers for a given message.
   * @param dests the destinations (might have speed or cost preferences) for 
   * which a driver is to be found.
   * @param msg the message to be sent
   **/
  public void getDriver(Destination[] dests, Message msg);
  
}
