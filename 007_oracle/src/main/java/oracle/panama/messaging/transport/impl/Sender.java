/*
 * Builds one Dispatcher per driver queue from the numbered transport.driver.N settings, then
 * starts or stops all of them together. getInstance creates the single instance on first use, and
 * its constructor runs init, which reads the settings from ControllerImpl and asks Storage for the
 * queue names. start and stop then walk that fixed list. The mEnabled flag makes a repeated start
 * or stop do nothing.
 */
package oracle.panama.messaging.transport.impl;

import java.util.ArrayList;
import java.util.Iterator;

import oracle.panama.messaging.transport.util.StringUtil;

public class Sender
{
  /**
   * Created on first use; always reach it through the synchronized getInstance.
   */
  private static Sender mSender = null;
  private ArrayList mDispatchers = new ArrayList();
  private Storage mStorage = Storage.getInstance();
  /**
   * True between start and stop, so only the first of several start calls starts the dispatchers.
   */
  private boolean mEnabled = false;
  private Logger mLogger = Logger.getInstance();


  private Sender()
  {
    init();
  }

  static synchronized Sender getInstance()
  {
    if (mSender == null)
      mSender = new Sender();
    return mSender;
  }

  public synchronized void start()
  {
    if (!mEnabled)
    {
      mEnabled = true;
      Iterator iterator = mDispatchers.iterator();
      while (iterator.hasNext())
      {
        ((Dispatcher) iterator.next()).start();
      }
    }
  }

  public synchronized void stop()
  {
    if (mEnabled)
    {
      mEnabled = false;
      Iterator iterator = mDispatchers.iterator();
      while (iterator.hasNext())
        ((Dispatcher) iterator.next()).stop();
    }
  }

  private void init()
  {
    ArrayList qs = new ArrayList();

    ControllerImpl c = ControllerImpl.getInstance();
    // Thread count used by any driver that has no sending_threads setting of its own.
    int dfts = c.getIntProperty("transport.default.sending_threads", 1);
    int i = 0;
    // Scans driver indexes from 0 upward and stops at the first index that lacks a name or
    // delivery_type, so a gap in the numbering hides all later drivers.
    for (;;i++) 
    {
      String dn = c.getStringProperty("transport.driver." + i + ".name", null);
      String dt = c.getStringProperty("transport.driver." + i + ".delivery_type", null);
      if (dn == null || dt == null)
        break;
      String s = c.getStringProperty("transport.driver." + i + ".instance_set", null);
      // Only drivers with instance_set exactly "true" and at least one device sender get
      // dispatchers.
      if (s != null && s.equals("true"))
      {
        ArrayList dses = c.getDeviceSenders(dn);
        if (dses != null && dses.size() > 0)
        {
          int count = c.getIntProperty("transport.driver." + i + ".queues", 1);
          int threads = c.getIntProperty("transport.driver." + i + ".sending_threads", dfts);
          // A driver configured with zero or negative queues or threads is skipped.
          if (count <= 0 || threads <= 0)
            continue;
          
          dt = dt.toUpperCase();
          String qn;
          // qs is shared across drivers, so it is cleared before this driver's queues are
          // gathered.
          qs.clear();
          String[] queues = null;
          // delivery_type may name several types; each type's queues are pooled into qs, so count
          // becomes the total number of queues found rather than the configured number.
          String[] dts = StringUtil.toArray(dt);
          for (int k = 0; k < dts.length; k++)
          {
            queues = mStorage.getDriverQueues(dts[k], count);
            int n = (queues == null) ? 0 : queues.length;
            for (int q = 0; q < n; q++)
              qs.add(queues[q]);
          }
          count = qs.size();
          // With no queues the error is only logged and no dispatcher is created for this driver.
          if (count == 0 && mLogger.enabled(Logger.L_ERROR))
            mLogger.e(mLogger.getMessage("transport.driver.getqueuefailed", dn));
          queues = new String[count];
          qs.toArray(queues);
          for (int k = 0; k < count; k++)
          {
            // Example: queue "Q1" and driver "smtp" give the pattern "Q1%:SMTP:%".
            qn = queues[k] + "%:" + dn.toUpperCase() + ":%";
            mDispatchers.add(Dispatcher.createDispatcher(dn, qn, threads));
          }
        }
      }
    }
   
  }

}
