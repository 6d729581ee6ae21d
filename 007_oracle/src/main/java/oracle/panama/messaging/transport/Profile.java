package oracle.panama.messaging.transport;

/**
 * Per-send settings passed with an Address to XDriver.send. They mirror the flat priority,
 * reliability, expiration, tracking, encoding, replyTo and fromAddress parameters of Driver.send;
 * chunk size and max chunks have no flat counterpart there. Unset ints are 0 and unset strings are
 * null, and no setter checks or trims its value.
 */
public class Profile {
  
  private String mReplyTo;
  private String mFromAddress;
  private String mEncoding;
  private int mExpiration;
  private int mReliability;
  private int mChunkSize;
  private int mMaxChunks;
  private int mTracking;
  private int mPriority;
  
  /**
   * Get the encoding the MS/device supports
   **/
  public String getEncoding() {
    return mEncoding;
  }
  
  /**
   * Get tracking type specified
   **/
  public int getTracking() {
    return mTracking;
  }
  
  /**
   * Get profile expiration
   **/
  public int getExpiration() {
    return mExpiration;
  }
  
  /**
   * Get profile reliability
   **/
  public int getReliability() {
    return mReliability;
  }
  
  /**
   * Get profile priority
   **/
  public int getPriority() {
    return mPriority;
  }
  
  /**
   * Get the originator AMSID
   **/
  public String getFromAddress() {
    return mFromAddress;
  }
  
  /**
   * Get the reply destination for acknowledged messages
   **/
  public String getReplyTo() {
    return mReplyTo;
  }
  
  /**
   * Get the size of the chunk
   **/
  public int getChunkSize() {
    return mChunkSize;
  }
  
  /**
   * Get the maximum number of chunks
   **/
  public int getMaxChunks() {
    return mMaxChunks;
  }
  
  public void setEncoding(String enc) {
    mEncoding = enc;
  }
  
  public void setTracking(int tracking) {
    mTracking = tracking;
  }
  
  public void setExpiration(int expiration) {
    mExpiration = expiration;
  }
  
  public void setReliability(int rel) {
    mReliability = rel;
  }
  
  public void setPriority(int prio) {
    mPriority = prio;
  }
  
  public void setFromAddress(String fromAddr) {
    mFromAddress = fromAddr;
  }
  
  public void setReplyTo(String replyTo) {
    mReplyTo = replyTo;
  }
  
  public void setChunkSize(int size) {
    mChunkSize = size;
  }
  
  public void setMaxChunks(int count) {
    mMaxChunks = count;
  }
  
}
