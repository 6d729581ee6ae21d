/*
 * Provides the one send helper for the process. getInstance reads the transport.deploy system
 * property and tests a flag bit to choose the sending-only or the billing subclass. It creates
 * that subclass by reflection, then wires in the carrier and driver finders from ControllerImpl.
 * Subclasses implement the single-destination and multi-destination send methods.
 */
package oracle.panama.messaging.transport.impl;

import oracle.panama.messaging.common.Message;
import oracle.panama.messaging.common.MessageInfo;
import oracle.panama.messaging.transport.CarrierFinder;
import oracle.panama.messaging.transport.Destination;
import oracle.panama.messaging.transport.DeviceInfo;
import oracle.panama.messaging.transport.DriverFinder;
import oracle.panama.messaging.transport.SenderInfo;
import oracle.panama.messaging.transport.TransportException;
import oracle.panama.messaging.transport.util.MiscUtil;

public abstract class SendingHelper
{
  private static SendingHelper mHelper = null;
  protected DriverFinder mDriverFinder;
  protected CarrierFinder mCarrierFinder;
  protected Storage mStorage = Storage.getInstance();
  protected Logger mLogger = Logger.getInstance();


  protected SendingHelper()
  {
    
  }

  static synchronized SendingHelper getInstance()
  {
    if (mHelper == null)
    {
      String ds = System.getProperty("transport.deploy");
      int deploy = CfgLoader.DEFAULT;
      // Without the property, CfgLoader.DEFAULT applies; a non-numeric value makes
      // Integer.parseInt throw here, before the try block.
      if (ds != null)
        deploy = Integer.parseInt(ds);
      // deploy flag 4 selects the sending-only helper, otherwise billing is included
      Class cls = null;
      try
      {
        if ((deploy & CfgLoader.SIMPLE) == CfgLoader.SIMPLE)
          cls = Class.forName("oracle.panama.messaging.transport.impl.SendingOnly");
        else
          cls = Class.forName("oracle.panama.messaging.transport.impl.SendingBilling");
        // Class.newInstance needs a no-arg constructor it can reach. If construction or the cast
        // fails, mHelper stays null, so a later call tries again.
        mHelper = (SendingHelper) cls.newInstance();
      }
      catch (Throwable e)
      {
        Logger.getInstance().e(e);
        // The failure is logged, then rethrown unchecked with the stack trace as the message.
        throw new RuntimeException(MiscUtil.getTrace(e));
      }
      // The finders are set only after construction, so subclass constructors cannot use them.
      ControllerImpl c = ControllerImpl.getInstance();
      mHelper.setCarrierFinder(c.getCarrierFinder());
      mHelper.setDriverFinder(c.getDriverFinder());
    }
    return mHelper;
  }

  public void setDriverFinder(DriverFinder df)
  {
    mDriverFinder = df;
  }
  public void setCarrierFinder(CarrierFinder cf)
  {
    mCarrierFinder = cf;
  }

  public abstract String send(String name, long sender, Destination device, SenderInfo sender_info, Message msg, String[] addr) throws TransportException;
  public abstract String[] send(String name, long sender, Destination[] devices, SenderInfo[] sender_info, DeviceInfo device_info, MessageInfo msg_info, Message msg, String[] addr) throws TransportException;

}
