package oracle.panama.messaging.transport;

import oracle.panama.messaging.common.MessageInfo;

/**
 * <p>Encapsulate information of a destination. a destination may constract of 
 * four mandatory parameters (address, delivery type, message info, and device
 * info), can specify two optional parameters (driver name and delivery mode)
 * and can have an optional fail over destination. </p>
 **/
public class Destination {
  
  /**
   * Each destination may point at another through setFailOverDestination, which stores any value,
   * including null to clear it.
   */
  private Destination mFailOverDestination;
  private MessageInfo mMessageInfo;
  private DeviceInfo mDeviceInfo;
  /**
   * Stays 0 until setDeliveryMode is called.
   */
  private int mDeliveryMode;
  private String mAddress;
  private String mDriver;
  
  /**
   * Get the address this destination objects encapsulates
   **/
  public String getAddress() {
    return mAddress;
  }
  
  /**
   * Get the driver name.
   **/
  public String getDriver() {
    return mDriver;
  }
  
  /**
   * Get the device information this destination objects encapsulates
   **/
  public DeviceInfo getDeviceInfo() {
    return mDeviceInfo;
  }
  
  /**
   * Get the message information this destination object encapsulates
   **/
  public MessageInfo getMessageInfo() {
    return mMessageInfo;
  }
  
  /**
   * Get the notify mode. Possible values include:
   * MessageInfo.NOTIFY_DISABLED: The recipient device(s) can read the 
   * message(s), but the message(s) are NOT delivered immediately and the
   * driver does not notify the user about the message delivery.
   * MessageInfo.NOTIFY_TO_DEVICE_ENABLED and 
   * MessageInfo.NOTIFY_TO_SYSTEM_ENABLED: The recipient device(s) can read 
   * the message(s) and the message(s) are delivered/received immediately
   * (except when the recipient device is turned off and/or it's out of network
   * coverage). The user will be notified about the message if the notify 
   * option is set when sending the message.
   **/
  public int getDeliveryMode() {
    return mDeliveryMode;
  }
  
  /**
   * Get the fail over destination.
   * @return the fail over destination
   **/
  public Destination getFailOverDestination() {
    return mFailOverDestination;
  }
  
  /**
   * Set the address.
   **/
  public void setAddress(String address) {
    // Surrounding whitespace is trimmed and a blank address becomes null, e.g. " 555 " becomes
    // "555" and "  " becomes null. Callers therefore test only for null, never for "".
    if (address != null) {
      address = address.trim();
      if (address.length() == 0) {
        address = null;
      }
    }
    mAddress = address;
  }
  
  /**
   * Set the driver name.
   **/
  public void setDriver(String driver) {
    // Uses the same rule as the address: a blank driver name becomes null, meaning no driver is
    // named. Callers check only for null.
    if (driver != null) {
      driver = driver.trim();
      if (driver.length() == 0) {
        driver = null;
      }
    }
    mDriver = driver;
  }
  
  /**
   * Set the device information.
   **/
  public void setDeviceInfo(DeviceInfo info) {
    // Stored as given; null is accepted.
    mDeviceInfo = info;
  }
  
  /**
   * Set the message information.
   **/
  public void setMessageInfo(MessageInfo info) {
    mMessageInfo = info;
  }
  
  /**
   * Set the delivery mode.
   **/
  public void setDeliveryMode(int mode) {
    mDeliveryMode = mode;
  }
  
  /**
   * Set a destination for fail-over purpose.
   * @param dest the fail-over destination
   **/
  public void setFailOverDestination(Destination dest) {
    mFailOverDestination = dest;
  }
  
}
