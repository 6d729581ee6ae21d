package oracle.panama.messaging.push;

/**
 * WorkOrder holds a message ID, a transport type and an address.
 *
 */
public class WorkOrder {

  public String messageID;
  public String transport;            // + transport type
  /**
   * The fields are public and set by reference, so callers can change them without the setters.
   */
  public AddressData address;         // + address

  /**
   * Constructor for this class.
   */

  public WorkOrder() {
  }

  /**
   * Constructor for this class.
   * @param messageID the message ID
   * @param addr address
   * @param transportType transport type
   */
  public WorkOrder(String messageID, AddressData addr, String transportType){
    this.messageID = messageID;
    this.address = addr;
    this.transport = transportType;
  }

  /**
  * returns the messageID
  *  @return a string message id
  */
  public String getMessageID() {
   return messageID;
  }

  /**
  * returns the transport type
  *  @return a string transport type
  */
  public String getTransport() {
   return transport;
  }

  /**
  * returns AddressData
  *  @return Address Data
  */
  public AddressData getAddress() {
    return address;
  }

  /**
  * returns this object's data as a string
  *  @return a workOrder string
  */
  public String toString() {
   // Null fields print as "null". The address prints through its own toString, so a
   // UserAddressData with a brand shows as "brand~address".
   return new StringBuffer().append(messageID).append(",").append(transport).append(",").append(address).toString();
  }

  /**
  * setAddress
  *
  * @param addr Address data
  */
  public void setAddress(AddressData addr) {
    this.address = addr;
  }

  /**
  * setTransport
  *
  * @param trans Transport Type
  */
  public void setTransport(String trans) {
    this.transport = trans;
  }

  /**
  * set messageID
  *
  * @param id messageID
  */
  public void setMessageID(String id) {
    this.messageID = id;
  }


  /**
  * Generates a hash code for this object
  *  @return a hashcode for this object
  */
  public int hashCode() {
    int hash = 1;
    if (address != null)
      hash += address.hashCode();

    // For example, messageID "m1" and transport "sms" give " m1sms", which is 6 characters and
    // adds 60.
    String key = new StringBuffer().append(" ").append(messageID).append(transport).toString();

    hash += (key.length() * 10);
    return hash;
  }

  /**
   * Compares this WorkOrder to the specified object. The result is
   * true if and only if the argument is not null and is an Object of type WorkOrder
   * and has the same message ID, address and transport
   * @param other the Object to compare to this object, if there is equality
   */
  public boolean equals(Object other) {
    if (other == this) return true;
    if (other == null) return false;
    if (this.getClass() != other.getClass()) return false;
    WorkOrder data = (WorkOrder)other;
    // address must be non-null on this side. Two distinct WorkOrders without an address never
    // compare equal.
    return ((messageID == data.messageID || (messageID != null && messageID.equals(data.messageID)))
             &&    address != null && address.equals(data.address)
             &&    (transport == data.transport || (transport != null && transport.equals(data.transport))));
  }

}
