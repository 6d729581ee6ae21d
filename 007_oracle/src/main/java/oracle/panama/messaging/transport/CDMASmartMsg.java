package oracle.panama.messaging.transport;

/**
 * Holds one CDMA smart message. The fragment and header arrays are stored by reference and never
 * copied, so later changes by the caller show through here.
 */
public class CDMASmartMsg {
  
  private String[] mHeaders;
  private String[] mFragments;
  private int mDestinationPort;
  private int mOriginPort;
  
  /**
   * Constructor
   * @param frags an array of smart message fragments
   **/
  public CDMASmartMsg(int destPort, int origPort, String[] frags, String[] headers) {
    mDestinationPort = destPort;
    mOriginPort = origPort;
    mFragments = frags;
    mHeaders = headers;
  }
  
  /**
   * Get message fragments.
   * @return an array of message fragments.
   **/
  public String[] getFragments() {
    // Returns the stored array itself, so editing it changes this message.
    return mFragments;
  }
  
  /**
   * Get compatible WAP headers
   * @return an array of compatible WAP headers
   **/
  public String[] getHeaders() {
    return mHeaders;
  }
  
  /**
   * Get destination port.
   * @return the destination port number.
   **/
  public int getDestinationPort() {
    return mDestinationPort;
  }
  
  /**
   * Get origin port.
   * @return the origin port number.
   **/
  public int getOriginPort() {
    return mOriginPort;
  }
  
}
