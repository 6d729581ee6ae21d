package oracle.panama.messaging.transport;

import oracle.panama.messaging.common.Message;

/**
 * Takes an Address and a Profile and returns Report objects. Implementations must branch on the
 * address delivery type. A null Report means the send failed without an exception.
 */
public interface XDriver extends DriverBase {
  
  /**
   * Send a message to an address.
   * @param addr the destination/address to which information is to be sent. 
   * Warning: Implementation has to use deliveryType to distinguish email, 
   * sms, mms and palmwp devices.
   * @throws DriverException
   * @return message object with the message id, chunk identifiers and destination id if successful, 
   * null otherwise. Destination ID is only valid for PalmWP Push and for PalmWP no group address.
   **/
  public Report send(Address addr, Profile prof, Message msg) throws 
    DriverException;
  
  /**
   * Send a message to an array of addresses.
   * @param addrs the destinations/addresses to which information is to be 
   * sent. Warning: Implementation has to use deliveryType to distinguish email, 
   * sms, mms and palmwp devices.
   * @throws DriverException when error occurs.
   * @return an array of message objects with the message id, chunk identifiers 
   * and destination id if successful, null otherwise. Destination ID is only 
   * valid for PalmWP Push and for PalmWP no group address.
   **/
  public Report[] send(Address[] addrs, Profile prof, Message msg) 
    throws DriverException;
  
  /**
   * Get the status of the driver
   * @return the status of the driver.
   **/
  public int getDriverStatus();
  
}
