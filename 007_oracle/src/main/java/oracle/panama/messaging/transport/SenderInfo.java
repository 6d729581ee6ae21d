package oracle.panama.messaging.transport;

/**
 * Describes the sender of a message: the delivery type it sends through and its from and reply-to
 * addresses. Every setter trims its input and turns a blank value into null, like DeviceInfo.
 */
public class SenderInfo {

  private String mType;
  private String mFrom;
  private String mReplyTo;

  public String getDeliveryType() {
    return mType;
  }

  public String getFromAddress() {
    return mFrom;
  }

  public String getReplyToAddress() {
    return mReplyTo;
  }

  public void setDeliveryType(String type) {
    mType = blankToNull(type);
  }

  public void setFromAddress(String from) {
    mFrom = blankToNull(from);
  }

  public void setReplyToAddress(String replyTo) {
    mReplyTo = blankToNull(replyTo);
  }

  private static String blankToNull(String s) {
    if (s != null) {
      s = s.trim();
      if (s.length() == 0) {
        s = null;
      }
    }
    return s;
  }

}
