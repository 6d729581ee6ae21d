/*
 * Base for objects that send one message to a set of addresses through a driver. newInstance picks
 * XDeviceSender for an XDriver and ODeviceSender for any other driver. The constructor gives every
 * subclass the shared monitor, storage, logger and cache, plus the retry count and delay taken
 * from the controller.
 */
package oracle.panama.messaging.transport.impl;

import oracle.panama.messaging.common.Message;
import oracle.panama.messaging.transport.Driver;
import oracle.panama.messaging.transport.DriverBase;
import oracle.panama.messaging.transport.XDriver;

public abstract class DeviceSender
{
  
  protected ThreadMonitor mMonitor;
  protected Storage mStorage;
  protected Logger mLogger;
  protected String mDriverInfo;
  protected int mMaxRetries;
  protected Cache mCache;
  protected int mDelay;  

  public static DeviceSender newInstance(DriverBase driver)
  {
    DeviceSender sender = null;

    if (driver instanceof XDriver)
    {
      sender = new XDeviceSender((XDriver)driver);
    }
    else
    {
      // Any driver that is not an XDriver is cast to Driver, so a DriverBase of neither kind
      // throws ClassCastException here.
      sender = new ODeviceSender((Driver)driver);
    }
    
    return sender;
  }

  protected DeviceSender()
  {
    ControllerImpl controller = ControllerImpl.getInstance();  
    mMaxRetries = controller.getMaxRetries();

    mMonitor = ThreadMonitor.getInstance();
    mStorage = Storage.getInstance();
    mDelay = controller.getRetryDelay();
    mLogger = Logger.getInstance();
    mCache = Cache.getInstance();
  }

  /**
   * Replaces the controller's retry count and delay, read in the constructor, for this sender
   * only.
   */
  public void setRetryInfo(int retries, int delay)
  {
    mMaxRetries = retries;
    mDelay = delay;    
  }
  
  public abstract int send(Object runtime, 
                           String[] messageIds, 
                           String[] addresses, 
                           int retries, 
                           String encoding, 
                           int tracking, 
                           int expiration, 
                           int reliability, 
                           int priority, 
                           String fromAddr, 
                           String replyToAddr, 
                           Message message);
}
