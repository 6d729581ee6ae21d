/*
 * Holds one shared list of the DeviceReceivers of every driver the controller knows and starts or
 * stops them all together. The list is gathered once when the instance is built, and mEnabled
 * turns a repeated start or stop into a no-op.
 */
package oracle.panama.messaging.transport.impl;

import java.util.ArrayList;
import java.util.Iterator;

public class Receiver
{
  private static Receiver mReceiver;
  private ArrayList mDeviceReceivers;
  private boolean mEnabled = false;

  /**
   * Drivers that return no receivers are skipped; receivers are appended in the controller's
   * driver order.
   */
  private Receiver()
  {
    ControllerImpl controller = ControllerImpl.getInstance();
    mDeviceReceivers = new ArrayList();

    ArrayList drivers = controller.getAllDrivers();
    if (drivers != null) {
      Iterator it = drivers.iterator();
      while (it.hasNext()) {
        String id = (String)it.next();
        ArrayList receivers = controller.getDeviceReceivers(id);
        if (receivers == null) continue;
        mDeviceReceivers.addAll(receivers);
      }
    }
  }

  /**
   * Package-private and synchronized so only one instance is built, on the first call.
   */
  static synchronized Receiver getInstance()
  {
    if (mReceiver == null) {
      mReceiver = new Receiver();
    }

    return mReceiver;
  }

  public synchronized void start()
  {
    if (!mEnabled) {
      mEnabled = true;
      Iterator it = mDeviceReceivers.iterator();
      while (it.hasNext())
        ((DeviceReceiver)it.next()).start();
    }
  }

  public synchronized void stop()
  {
    if (mEnabled) {
      mEnabled = false;
      Iterator it = mDeviceReceivers.iterator();
      while (it.hasNext())
        ((DeviceReceiver)it.next()).stop();
    }
  }
}
