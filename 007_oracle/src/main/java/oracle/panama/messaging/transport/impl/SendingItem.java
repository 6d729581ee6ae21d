/*
 * Holds the delivery settings of one outgoing message together with a retry counter. The
 * constructor sets every field; they are protected for subclasses and same-package code.
 */
package oracle.panama.messaging.transport.impl;

import oracle.panama.messaging.common.Message;

public class SendingItem
{
  protected long mSender;
  protected String mDriver;
  protected String mDeliveryType;
  protected String mEncoding;
  protected int mTracking;
  protected int mExpiration;
  protected String mFromAddress;
  protected String mReplyToAddress;
  protected long mDelay;
  protected int mPriority;
  protected int mReliability;
  protected Message mMessage;
  protected int mRetries;


  public SendingItem(long sender, String driver, String type, String encoding, int tracking, long expiration,
          String from_addr, String reply_to_addr, long delay, int priority, int reliability, Message msg)
  {
    mSender = sender;
    mDriver = driver;
    mDeliveryType = type;
    mEncoding = encoding;
    mTracking = tracking;
    // expiration arrives as a long but is narrowed to an int, which keeps only its low 32 bits.
    mExpiration = (int) expiration;
    mFromAddress = from_addr;
    mReplyToAddress = reply_to_addr;
    mDelay = delay;
    mPriority = priority;
    mReliability = reliability;
    mMessage = msg;
    // Every item starts with no retries.
    mRetries = 0; 
  }

}
