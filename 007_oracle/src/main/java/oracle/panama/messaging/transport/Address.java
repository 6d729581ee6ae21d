package oracle.panama.messaging.transport;

/**
 * Plain holder for one recipient passed to XDriver.send. Unlike Destination, the setters store
 * values exactly as given, with no trimming and no mapping of blank strings to null.
 */
public class Address {
  
  /**
   * Stays 0 until setDeliveryMode is called.
   */
  private int mDeliveryMode = 0;
  private String mDeliveryType;
  private String mMessageId;
  private String mAddress;
  
  public Address() {
  }
  
  public String getAddress() {
    return mAddress;
  }
  
  public String getDeliveryType() {
    return mDeliveryType;
  }
  
  /**
   * Possible values include:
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
  
  public void setAddress(String address) {
    mAddress = address;
  }
  
  public void setDeliveryType(String dtype) {
    mDeliveryType = dtype;
  }
  
  public void setDeliveryMode(int mode) {
    mDeliveryMode = mode;
  }
  
  public void setMessageId(String mid) {
    mMessageId = mid;
  }
  
  public String getMessageId() {
    return mMessageId;
  }
  
}
