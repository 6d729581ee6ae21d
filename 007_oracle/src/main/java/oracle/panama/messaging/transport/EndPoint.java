package oracle.panama.messaging.transport;

/**
 * <p>Specify end point information.</p>
 **/
public class EndPoint {
  
  private String mDeliveryType;
  private String mAddress;
  
  /**
   * Constructor
   * @param address an address such as an email address for email end point, 
   * service center phone number for SMS end point and a gateway URL for MMS 
   * end point.
   * @param dtype the delivery type such as "email", "sms" and "mms" which 
   * represent the end point address.
   **/
  public EndPoint(String address, String dtype) {
    // Both values are trimmed, and a blank value becomes null, e.g. " sms " becomes "sms".
    if (dtype != null) {
      dtype = dtype.trim();
      if (dtype.length() == 0) {
        dtype = null;
      }
    }
    if (address != null) {
      address = address.trim();
      if (address.length() == 0) {
        address = null;
      }
    }
    mDeliveryType = dtype;
    mAddress = address;
  }
  
  public String getAddress() {
    return mAddress;
  }
  
  public String getDeliveryType() {
    return mDeliveryType;
  }
  
  /**
   * Compares delivery type and address ignoring case, e.g. ("SMS", "a") equals ("sms", "A"). Any
   * exception yields false. That covers a non-EndPoint argument, a null argument, or a null field
   * on either side, so an EndPoint with a null field is never equal, even to itself.
   */
  public boolean equals(Object o) {
    boolean rt = false;
    try {
      EndPoint ep = (EndPoint)o;
      String dt = ep.getDeliveryType();
      String ad = ep.getAddress();
      rt = dt.equalsIgnoreCase(mDeliveryType) && ad.equalsIgnoreCase(mAddress);
    } catch (Exception e) {}
    return rt;
  }

  /**
   * Hash code consistent with the case-insensitive equals.
   */
  public int hashCode() {
    return 31 * foldHash(mDeliveryType) + foldHash(mAddress);
  }

  private static int foldHash(String s) {
    int h = 0;
    if (s != null) {
      for (int i = 0; i < s.length(); i++) {
        h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
      }
    }
    return h;
  }
  
}
