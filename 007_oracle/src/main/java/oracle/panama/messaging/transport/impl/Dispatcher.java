/*
 * Builds and runs the worker threads that serve a named queue for the device senders registered
 * under a driver name. createDispatcher chooses the concrete subclass once per process and makes
 * an instance. It hands that instance the sender list, a thread array of the requested size, and
 * the driver and queue names. start then launches that many threads running the subclass's run
 * method, and stop clears the shared flag and interrupts them. ThreadId gives each worker thread a
 * 1-based number.
 */
package oracle.panama.messaging.transport.impl;

import java.util.ArrayList;

import oracle.panama.messaging.transport.util.MiscUtil;

/**
 * Base class for queue dispatchers; the concrete class is chosen from the
 * transport.deploy system property.
 */
public abstract class Dispatcher implements Runnable
{

  /**
   * The concrete dispatcher class, chosen on the first createDispatcher call and reused for every
   * later one.
   */
  private static Class mClass = null;
    
  private int                                   mThreadCount;  
  private ArrayList                             mDeviceSenders;  
  private ThreadGroup mThreadGroup;

  protected int                                 mCurrentSender;
  protected DeviceSender[]                      mSenders;
  protected String                              mTransportId;    
  protected volatile boolean                    mEnabled;  
  protected int                                 mMaxRetries;
  protected Storage                             mStorage;
  protected Thread[]                            mThreads;

  protected String                              mDriver;  
  protected String                              mQueue;  

    
  protected Logger                              mLogger;    
  protected ThreadId                            mThreadId;
  protected int                                 mRetryDelay;
  
  protected int mDelay;
  
  /**
   * Class object of Dispatcher itself, used only as the lock while mClass is chosen.
   */
  static Class dispatcherClass;
  
  static Dispatcher createDispatcher(String dn, String qn, int t) {
    Dispatcher dis = null;
    
    if (mClass == null) {
      Class c;
      // Concurrent first callers may each look this up, but they get the same Class for the name,
      // so either stored value serves as the lock.
      if (dispatcherClass == null) {
        c = loadClass("oracle.panama.messaging.transport.impl.Dispatcher");
        dispatcherClass = c;
      }
      else {
        c = dispatcherClass;
      }
      synchronized(c) {
        // Checked again under the lock so that only the first thread to enter chooses the class.
        if (mClass == null) {
          String ds = System.getProperty("transport.deploy");
          int deploy = CfgLoader.DEFAULT;
          if (ds != null) {
            deploy = Integer.parseInt(ds);        
          }
          Class cls = null;
          try {
            // Bit TRANSIENT (2) of transport.deploy selects IMDispatcher, otherwise DBDispatcher:
            // deploy 6 gives IMDispatcher, deploy 4 gives DBDispatcher.
            if ((deploy & CfgLoader.TRANSIENT) == CfgLoader.TRANSIENT) {
              cls = Class.forName("oracle.panama.messaging.transport.impl.IMDispatcher");          
            }
            else {
              cls = Class.forName("oracle.panama.messaging.transport.impl.DBDispatcher");          
            }      
            mClass = cls;            
          }
          catch(Throwable e) {
            Logger.getInstance().e(e);       
            throw new RuntimeException(MiscUtil.getTrace(e));
          }
        }
      }
    }
    
    ControllerImpl c = ControllerImpl.getInstance();    
    ArrayList dses = c.getDeviceSenders(dn);
    // A driver with no registered senders gets an empty list, so mSenders becomes an empty array
    // rather than null.
    if (dses == null) {
      dses = new ArrayList();
    }      
    DeviceSender[] ses = new DeviceSender[dses.size()];
    dses.toArray(ses);
    
    try {
      dis = (Dispatcher)mClass.newInstance();      
    }
    catch(Throwable e) {
      Logger logger = Logger.getInstance();
      if (logger.enabled(Logger.L_ERROR)) {
        logger.e(e);
      }
      throw new RuntimeException(MiscUtil.getTrace(e));
    }
    
    dis.mDeviceSenders = dses;
    dis.mThreads = new Thread[t];    
    dis.mSenders = ses;
    dis.mDriver = dn;
    dis.mQueue = qn;
    return dis;
  }
  
  protected Dispatcher() {
    mEnabled = false;
    mLogger = Logger.getInstance();
    mStorage = Storage.getInstance();
    ControllerImpl c = ControllerImpl.getInstance();
    // Worker pause time is half the monitor's life, the same rule DeviceReceiver uses.
    mDelay = ThreadMonitor.getInstance().getLife() >> 1;
    mThreadGroup = c.getThreadGroup();
    mThreadId = new ThreadId(this);
    mRetryDelay = c.getRetryDelay();    
    mMaxRetries = c.getMaxRetries();    
    // The transport id has the form ",host,id", with a leading comma.
    mTransportId = new StringBuffer().append(',').append(c.getHost())
                                              .append(',').append(c.getId()).toString();
  }
    
  
  public void setRetryInfo(int retries, int delay)
  {
    mMaxRetries = retries;
    mRetryDelay = delay;
  }

  public synchronized void start()
  {
    if (!mEnabled)
    {
      mEnabled = true;

      int count = mThreads.length;
      
      String buf = new StringBuffer("dispatcher (")
                              .append(mQueue)
                              .append(") ")
                              .toString();

      for (int i = 0; i < count; i++)
      {
        mThreads[i] = new Thread(mThreadGroup, this, 
                                 new StringBuffer(buf).append(i + 1).append(" of ").append(count).toString());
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
        // Every slot is filled, because start fills them while holding the same lock and only
        // after setting mEnabled, which stop needs to see as true.
        mThreads[i].interrupt();
      }
    }      
  }
  
  protected synchronized void removeDeviceSender(DeviceSender ds) {
    if (mDeviceSenders.contains(ds)) {
      mDeviceSenders.remove(ds);
      DeviceSender[] dses = new DeviceSender[mDeviceSenders.size()]; 
      mDeviceSenders.toArray(dses);
      // The index is reset because the old position may lie past the end of the shorter array.
      mCurrentSender = 0;
      mSenders = dses;
    }    
  }
  
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // Turns a missing class into an Error, so callers need no checked-exception handling.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  
  /** 
   * A wrapper class for Thread ID (i.e., a 1-based counter for threads). 
   */ 
  static class ThreadId extends ThreadLocal 
  { 
    private final Dispatcher dispatcher; 
    ThreadId(Dispatcher dispatcher) 
    { 
      this.dispatcher = dispatcher; 
    } 
    
    /**
     * Runs once per thread, on that thread's first get, so threads receive 1, 2, 3 in the order
     * they first ask; synchronized keeps two threads from getting the same number.
     */
    public synchronized Object initialValue() 
    { 
      return new Integer(++dispatcher.mThreadCount); 
    } 
  }
  
}
