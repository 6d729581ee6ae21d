package oracle.panama.messaging.push;

/**
 * This class represents the Response Message received from the Push server.
 * It also implements and equals method for direct comparison.
 *
 */
public class Status  {

  /**
   * Per-stage codes are powers of two from 1 to 8, and each failure is the negative of its
   * success. The overall, timeout and unknown codes lie outside that range.
   */
  public static final int OVERALL_FAILURE		                 = -0x10000;
  public static final int OVERALL_SUCCESS                      = 0x10000;
  public static final int OVERALL_PENDING                     = 0;
  public static final int TIMEOUT                            = -0x8000;       // 0xFFFF8000

  public static final int UNKNOWN_STATUS_TYPE                   = -0x20;
  public static final int UNKNOWN_FAILURE                      = -0x10;

  public static final int USER_REPLY_ACKNOWLEDGEMENT_FAILURE = -0x8;       // 0xFFFFFFF8
  public static final int READ_ACKNOWLEDGEMENT_FAILURE       = -0x4;       // 0xFFFFFFFC
  public static final int DELIVERY_TO_DEVICE_FAILURE         = -0x2;       // 0xFFFFFFFE
  public static final int DELIVERY_TO_SERVER_FAILURE         = -0x1;       // 0xFFFFFFFF

  /**
   * This shares the value 0 with OVERALL_PENDING, so mType alone cannot tell the two apart.
   */
  public static final int INTERMEDIATE_NOTIFICATION            = 0x0;

  public static final int DELIVERY_TO_SERVER_SUCCESS          = 0x1;       // 0x00000001
  public static final int DELIVERY_TO_DEVICE_SUCCESS          = 0x2;       // 0x00000002
  public static final int READ_ACKNOWLEDGEMENT_SUCCESS        = 0x4;       // 0x00000004
  public static final int USER_REPLY_ACKNOWLEDGEMENT         = 0x8;       // 0x00000008


  public String mContent;                 // + status message content
  public int mType;                        // + status type
  public long timestamp;                 // + timestamp

  public String messageID;               // + message ID
  public AddressData address;            // + address
  public String transport;               // + transport type
  /**
   * equals compares this chain recursively. hashCode folds in the length of its toString text.
   */
  public Status failoverStatus; // failover status
  public String originalMessageID;
  public int totalFailovers;
  public int failoverOrder;

  public String getContent()           {return mContent;           }
  public int getType()                 {return mType;              }
  public void setContent(String content){this.mContent = content;  }
  public void setType(int type)        {this.mType = type;         }


  /* accessors */
  public long getTimestamp(){
    return timestamp;
  }
  public void setTimestamp(long timestamp){
    this.timestamp = timestamp;
  }

  public String getMessageID(){
    return messageID;
  }
  public void setMessageID(String id){
    this.messageID = id;
  }

  public void setAddress(AddressData addr){
    this.address = addr;
  }
  public AddressData getAddress(){
    return address;
  }

  public void setTransport(String trans){
    this.transport = trans;
  }
  public String getTransport(){
    return transport;
  }

  /**
  * display a status
  */
  public String toString(){

    // The format is "type ,content[ ,transport[ ,address]]". The address is shown only when a
    // transport is set. For example, type 1, content "ok" and transport "sms" give "1 ,ok ,sms".
    StringBuffer sb = new StringBuffer();
    sb.append(Integer.toString(mType));
    sb.append(" ,");
    sb.append(mContent);
    if(transport != null){
      sb.append(" ,");
      sb.append(transport);
      if(address != null){
        sb.append(" ,");
        sb.append(address.getAddress());
      }
    }
    return sb.toString();
  }

  /* failover accessors */
  public Status getFailoverStatus(){
    return failoverStatus;
  }
  public void setFailoverStatus(Status fStatus){
    this.failoverStatus = fStatus;
  }
  public void setOriginalMessageID(String origMsgID){
    this.originalMessageID = origMsgID;
  }
  public String getOriginalMessageID(){
    return originalMessageID;
  }
  public void setTotalFailovers(int total){
    this.totalFailovers = total;
  }
  public int getTotalFailovers(){
    return totalFailovers;
  }
  public void setFailoverOrder(int order){
    this.failoverOrder = order;
  }
  public int getFailoverOrder(){
    return failoverOrder;
  }

  /**
  * Generates a hash code for this object
  *  @return a hashcode for this object
  */
  public int hashCode() {
    int hash = 1;
    if (address != null)
      hash += address.hashCode();

    // Null fields append as "null". For example, content "ok", messageID "m1", transport "sms" and
    // no failover give " okm1smsnull", which is 12 characters and adds 120.
    String key = new StringBuffer().append(" ").append(mContent).append(messageID).append(transport).append(failoverStatus).toString();

    hash += (key.length() * 10);
    return hash;
  }

  /**
   * Compares this Status to the specified object. The result is
   * true if and only if the argument is not null and is an Object of type Status
   * and has the same content, type, timestamp, message ID, address,
   * transport and failover status
   * @param other the Object to compare to this object, if there is equality
   */
  public boolean equals(Object other) {
    if (other == this) return true;
    if (other == null) return false;
    if (this.getClass() != other.getClass()) return false;
    Status data = (Status)other;
    // address must be non-null on this side. Two distinct Status objects with null addresses never
    // compare equal.
    return ((mContent == data.mContent || (mContent != null && mContent.equals(data.mContent)))
             &&    mType == data.mType
             &&    timestamp == data.timestamp
             &&    (messageID == data.messageID || (messageID != null && messageID.equals(data.messageID)))
             &&    address != null && address.equals(data.address)
             &&    (transport == data.transport || (transport != null && transport.equals(data.transport)))
             &&    (failoverStatus == data.failoverStatus || (failoverStatus != null && failoverStatus.equals(data.failoverStatus))));
  }
}
