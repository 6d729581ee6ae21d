/*
 * Calls a driver's receive method over and over on a set of named threads in the controller's
 * thread group, wrapping each call in the thread monitor's begin and end. start launches the
 * threads only while receiving is off, and stop clears the shared flag and interrupts them. A
 * fatal DriverException clears the same flag, so one failing thread ends receiving for all of
 * them.
 */
package oracle.panama.messaging.transport.impl;

import oracle.panama.messaging.transport.DriverBase;
import oracle.panama.messaging.transport.DriverException;
import oracle.panama.messaging.transport.util.MiscUtil;

public class DeviceReceiver implements Runnable
{

  private DriverBase mDriver;

  private ThreadGroup           mThreadGroup;
  private ThreadMonitor         mMonitor;
  private Thread[]              mThreads;

  private Logger                mLogger;

  /**
   * Volatile so that a change made by stop or by a failing thread is seen by every receiver loop
   * on its next check.
   */
  private volatile boolean      mEnabled;

  private int mDelay;

  public DeviceReceiver(DriverBase driver, int threads)
  {
    ControllerImpl c = ControllerImpl.getInstance();
    mMonitor = ThreadMonitor.getInstance();
    mThreadGroup = c.getThreadGroup();
    mLogger = Logger.getInstance();
    mThreads = new Thread[threads];
    // The pause after a failed receive is half the monitor's life, for example 30000 for a life of
    // 60000.
    mDelay = mMonitor.getLife() >> 1;
    mDriver = driver;
    mEnabled = false;
  }    
  

  public synchronized void start()
  {

    if (!mEnabled)
    {
      mEnabled = true;

      int count = mThreads.length;

      // start the receiver threads
      String buf = new StringBuffer("device receiver (")
                              .append(mDriver.getInfo())
                              .append(") ")
                              .toString();

      for (int i = 0; i < count; i++)
      {
        // Each thread is named from the driver info and its 1-based position, such as "2 of 3".
        mThreads[i] = new Thread(mThreadGroup, this, 
                                 new StringBuffer(buf).append(i + 1)
                                                      .append(" of ")
                                                      .append(count)
                                                      .toString());
        mThreads[i].start();
      }
    }
  }

  public synchronized void stop()
  {
    if (mEnabled)   
    {
      mEnabled = false;

      for (int i = 0; i < mThreads.length; i++)
      {
        if (mThreads[i].isAlive()) 
        { 
          // Interrupting wakes a thread that is sleeping after an error; because the flag is
          // already false, its loop then ends.
          mThreads[i].interrupt();
        }
      }
    }      
  }

  public void run()
  {
    while (mEnabled)
    {
      try
      {
        mMonitor.begin();
        
        mDriver.receive();
      }
      catch (Throwable e)
      {
        // Errors that arrive after receiving was turned off, such as an interrupted receive, are
        // neither logged nor followed by a pause.
        if (mEnabled)
        {
          if (e instanceof DriverException)  
          {
            // level -1 disables receiving for this driver
            if (((DriverException)e).getLevel() == DriverException.FATAL)
            {
              if (mLogger.enabled(Logger.L_ERROR))
              {
                mLogger.e(mLogger.getMessage("transport.driver.receivingdisabled",
                                             mDriver.getInfo(), 
                                             MiscUtil.getTrace(e)));
              }
              
              mEnabled = false;
              return;
            }
          }
          
          if (mLogger.enabled(Logger.L_ERROR))
          {
            mLogger.e(e);
          }
          // pause before receiving again
          try {Thread.sleep(mDelay);} catch (Throwable ie) {}
        }
      }
      finally
      {
        mMonitor.end();
      }
    }
  }
}
