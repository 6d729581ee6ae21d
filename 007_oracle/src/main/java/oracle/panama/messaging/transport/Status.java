package oracle.panama.messaging.transport;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Type codes: successes are 1, 2, 4 and 8, and each matching failure is the negative value, e.g.
 * DELIVERY_TO_DEVICE_FAILURE is -2. 0 marks an intermediate notification, while -16 and -32 stand
 * outside these pairs.
 */
public class Status implements Externalizable {
  
  /**
   * StatusListener is used to report change in status of the message at the 
   * driver
   **/
  public static final int INTERMEDIATE_NOTIFICATION = 0;
  
  /**
   * Status signaling successful delivery of message to server
   **/
  public static final int DELIVERY_TO_SERVER_SUCCESS = 1;
  
  /**
   * Status signaling successful delivery of message to device
   **/
  public static final int DELIVERY_TO_DEVICE_SUCCESS = 2;
  
  /**
   * Status signaling successful read acknowledgement of message
   **/
  public static final int READ_ACKNOWLEDGEMENT_SUCCESS = 4;
  
  /**
   * Status signaling acknowledgement of message from user (reply to original 
   * message)
   **/
  public static final int USER_REPLY_ACKNOWLEDGEMENT = 8;
  
  /**
   * Status indicating failed delivery of delivery to server
   **/
  public static final int DELIVERY_TO_SERVER_FAILURE = -1;
  
  /**
   * Status indicating failed delivery of delivery to device
   **/
  public static final int DELIVERY_TO_DEVICE_FAILURE = -2;
  
  /**
   * Status signaling failed read acknowledgement
   **/
  public static final int READ_ACKNOWLEDGEMENT_FAILURE = -4;
  
  /**
   * Status signaling failed user reply acknowledgement
   **/
  public static final int USER_REPLY_ACKNOWLEDGEMENT_FAILURE = -8;
  
  /**
   * Status signaling failed processing of message when processing is not 
   * specific to MS (e.g. translation of hyperlinks)
   **/
  public static final int UNKNOWN_FAILURE = -16;
  
  /**
   * Unknown status as we do not yet have a status
   **/
  public static final int UNKNOWN_STATUS_TYPE = -32;
  
  private long mTimeStamp;
  private String mContent;
  /**
   * Remains UNKNOWN_STATUS_TYPE (-32) until setType is called.
   */
  private int mType = UNKNOWN_STATUS_TYPE;
  
  /**
   * Constructor
   **/
  public Status() {
    // The timestamp is the creation time in milliseconds. Content starts as "", not null, because
    // writeUTF throws on null.
    mTimeStamp = System.currentTimeMillis();
    mContent = "";
  }
  
  /**
   * Get the content of the status
   * @return a string representing the status of the message.
   **/
  public String getContent() {
    return mContent;
  }
  
  /**
   * Return the type of the status
   **/
  public int getType() {
    return mType;
  }
  
  public long getTimeStamp() {
    return mTimeStamp;
  }
  
  /**
   * Null is ignored, which keeps the content non-null for writeExternal.
   */
  public void setContent(String content) {
    if (content != null) {
      mContent = content;
    }
  }
  
  public void setType(int type) {
    mType = type;
  }
  
  public void setTimeStamp(long time) {
    mTimeStamp = time;
  }
  
  /**
   * Must read in exactly the order writeExternal writes: long, UTF string, then int. Change both
   * methods together.
   */
  public void readExternal(ObjectInput oi) throws IOException, 
    ClassNotFoundException {
    mTimeStamp = oi.readLong();
    mContent = oi.readUTF();
    mType = oi.readInt();
  }
  
  /**
   * writeUTF fails if the content encodes to more than 65535 bytes.
   */
  public void writeExternal(ObjectOutput oo) throws IOException {
    oo.writeLong(mTimeStamp);
    oo.writeUTF(mContent);
    oo.writeInt(mType);
  }
  
}
