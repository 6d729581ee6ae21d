/*
 * Carries one inbound item: either a message with its sender, device and address, or a status
 * reported for a message id. The first constructor builds the SenderInfo and Destination that
 * describe the message; the second keeps only the id and status, and isMessage tells the two
 * apart.
 */
package oracle.panama.messaging.transport.impl;

import oracle.panama.messaging.common.Message;
import oracle.panama.messaging.common.MessageInfo;
import oracle.panama.messaging.transport.Destination;
import oracle.panama.messaging.transport.DeviceInfo;
import oracle.panama.messaging.transport.SenderInfo;
import oracle.panama.messaging.transport.Status;

public class ReceivedItem
{
  protected Destination mDestination;
  protected String mFromAddress;
  protected String mAddress;
  protected Message mMessage;
  protected DeviceInfo mDeviceInfo;
  protected SenderInfo mSenderInfo;
  protected String mMessageId;
  protected String mStatusId;
  protected Status mStatus;
  protected int mPriority = MessageInfo.NORMAL;

  /**
   * deviceInfo must be non-null, since its delivery type is read. mPriority is replaced by the
   * default priority of a new MessageInfo, which is also attached to the Destination.
   */
  public ReceivedItem(String fromAddr, DeviceInfo deviceInfo, String address, Message message)
  {
    MessageInfo mi = new MessageInfo();
    mPriority = mi.getPriority();
    mSenderInfo = new SenderInfo();
    mSenderInfo.setDeliveryType(deviceInfo.getDeliveryType());
    mSenderInfo.setFromAddress(fromAddr);
    mDestination = new Destination();
    mDestination.setMessageInfo(mi);
    mDestination.setDeviceInfo(deviceInfo);
    mDestination.setAddress(address);
    mFromAddress = fromAddr;
    mDeviceInfo = deviceInfo;
    mAddress = address;
    mMessage = message;
  }

  /**
   * Leaves mMessage null, so isMessage returns false, and keeps mPriority at NORMAL.
   */
  public ReceivedItem(String mid, Status status) {
    mMessageId = mid;
    mStatus = status;
  }

  public boolean isMessage() {
    return mMessage != null;
  }
}
