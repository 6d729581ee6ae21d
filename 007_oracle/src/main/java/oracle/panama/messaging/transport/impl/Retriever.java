/*
 * Base for Runnable objects that retrieve items from a named queue on several threads.
 * createRetriever picks the concrete class once, in-memory or database-backed depending on the
 * transport.deploy flags, fills the shared STATUSES texts at the same time, then builds and
 * configures a new instance per call. The constructor wires in the controller, logger, thread
 * monitor and storage singletons. start runs this same object on mThreads.length threads and stop
 * clears the volatile mEnabled flag and interrupts them; ThreadId numbers each thread from 1.
 */
package oracle.panama.messaging.transport.impl;

import oracle.panama.messaging.transport.GeneralHook;
import oracle.panama.messaging.transport.MessageListener;
import oracle.panama.messaging.transport.StatusListener;
import oracle.panama.messaging.transport.util.MiscUtil;

public abstract class Retriever
  implements Runnable
{
  /**
   * Localized texts indexed 0 unknown, 1 failed, 2 succeeded, 3 ignored; filled once on the first
   * createRetriever call.
   */
  protected static String[] STATUSES = null;

  /**
   * Concrete class, null until the first createRetriever succeeds; later calls reuse it without
   * locking.
   */
  private static Class mClass = null;

  private int mThreadCount;
  private ThreadGroup mThreadGroup;
  protected String mAttribute;
  protected String mTransportId;
  protected ThreadMonitor mMonitor;
  protected StatusListener mStatusListener;
  protected StatusListener mErrorListener;
  protected StatusListener mBillingListener;
  protected MessageListener mMessageListener;
  protected GeneralHook[] mPreReceiverHooks;
  protected GeneralHook[] mPostReceiverHooks;
  protected int mPreReceiverHookCount;
  protected int mPostReceiverHookCount;
  protected String mServiceName;
  protected Storage mStorage;
  protected long mServiceId;
  protected ThreadId mThreadId = new ThreadId(this);
  protected Thread[] mThreads;
  protected volatile boolean mEnabled;
  protected Logger mLogger;
  protected String mQueue;
  protected int mDelay;

  public static Retriever createRetriever(String serviceName, long serviceId, String destination, int threadNo, String attribute, MessageListener messageListener, StatusListener statusListener, StatusListener errorListener, StatusListener billingListener, GeneralHook[] preReceiverHooks, GeneralHook[] postReceiverHooks)
  {
    Retriever retriever = null;
    // The check is repeated under the lock so only one caller loads the class. The lock is the
    // Retriever class object, and Class.forName returns that same object to each caller, so
    // concurrent callers share one monitor.
    if (mClass == null) {
      Class lock = null;
      if (retrieverClassCache == null) {
        retrieverClassCache = classForName("oracle.panama.messaging.transport.impl.Retriever");
        lock = retrieverClassCache;
      } else {
        lock = retrieverClassCache;
      }
      synchronized (lock) {
        if (mClass == null) {
          // STATUSES is filled before mClass is set, so any caller that sees mClass set inside the
          // lock also finds the texts ready.
          STATUSES = new String[4];
          STATUSES[0] = Logger.getInstance().getMessage("transport.status.unknown");
          STATUSES[1] = Logger.getInstance().getMessage("transport.status.failed");
          STATUSES[2] = Logger.getInstance().getMessage("transport.status.succeeded");
          STATUSES[3] = Logger.getInstance().getMessage("transport.status.ignored");
          String ds = System.getProperty("transport.deploy");
          int deploy = CfgLoader.DEFAULT;
          // A non-numeric property throws NumberFormatException here, outside the try, so it is
          // not logged.
          if (ds != null) deploy = Integer.parseInt(ds);
          Class cls = null;
          try {
            // bit 2 of the deploy flags selects the in-memory retriever
            if ((deploy & CfgLoader.TRANSIENT) == CfgLoader.TRANSIENT)
              cls = Class.forName("oracle.panama.messaging.transport.impl.IMRetriever");
            else
              cls = Class.forName("oracle.panama.messaging.transport.impl.DBRetriever");
            mClass = cls;
          } catch (Throwable e) {
            Logger logger = Logger.getInstance();
            if (logger.enabled(Logger.L_ERROR)) logger.e(e);

            throw new RuntimeException(MiscUtil.getTrace(e));
          }
        }
      }
    }

    try
    {
      // Each call yields a new instance, whose constructor wires in the controller-wide
      // singletons.
      retriever = (Retriever)mClass.newInstance();
    } catch (Throwable e) {
      Logger logger = Logger.getInstance();
      if (logger.enabled(Logger.L_ERROR)) logger.e(e);

      throw new RuntimeException(MiscUtil.getTrace(e));
    }

    // With null hook arrays the counts stay 0 from the constructor and the arrays stay null.
    if (preReceiverHooks != null) {
      retriever.mPreReceiverHookCount = preReceiverHooks.length;
      retriever.mPreReceiverHooks = preReceiverHooks;
    }
    if (postReceiverHooks != null) {
      retriever.mPostReceiverHookCount = postReceiverHooks.length;
      retriever.mPostReceiverHooks = postReceiverHooks;
    }

    if (retriever.mLogger.enabled(Logger.L_NOTIFY)) {
      retriever.mLogger.n(new StringBuffer().append("Messenger service: ").append(serviceName).append(" has ").append(retriever.mPreReceiverHookCount).append(" pre-receive hooks.").toString());

      retriever.mLogger.n(new StringBuffer().append("Messenger service: ").append(serviceName).append(" has ").append(retriever.mPostReceiverHookCount).append(" post-receive hooks.").toString());
    }

    // threadNo sets how many threads start will launch; a negative value throws
    // NegativeArraySizeException here.
    retriever.mThreads = new Thread[threadNo];
    retriever.mMessageListener = messageListener;
    retriever.mServiceId = serviceId;
    retriever.mAttribute = attribute;
    retriever.mServiceName = serviceName;
    retriever.mBillingListener = billingListener;
    retriever.mStatusListener = statusListener;
    retriever.mErrorListener = errorListener;
    retriever.mQueue = destination;
    return retriever;
  }

  protected Retriever() {
    ControllerImpl controller = ControllerImpl.getInstance();
    mThreadGroup = controller.getThreadGroup();
    // Gives ",host,id", a prefix with a leading comma for the controller's host and id.
    mTransportId = new StringBuffer().append(',').append(controller.getHost()).append(',').append(controller.getId()).toString();
    mLogger = Logger.getInstance();
    mMonitor = ThreadMonitor.getInstance();
    // Half the monitor's life, so a life of 60000 gives 30000.
    mDelay = (mMonitor.getLife() >> 1);
    mStorage = Storage.getInstance();
    mPreReceiverHookCount = 0;
    mPostReceiverHookCount = 0;
    mEnabled = false;
  }

  /**
   * Every thread runs this same object; for queue "q", attribute "A" and three threads the names
   * run "retriever (qA) 1 of 3" to "3 of 3". Threads are created in the controller's thread group.
   */
  public synchronized void start() {
    if (!mEnabled) {
      mEnabled = true;
      int len = mThreads.length;
      String buf = new StringBuffer().append("retriever (").append(mQueue).append(mAttribute).append(") ").toString();
      for (int i = 0; i < len; i++) {
        mThreads[i] = new Thread(mThreadGroup, this, new StringBuffer().append(buf).append(i + 1).append(" of ").append(len).toString());

        mThreads[i].start();
      }
    }
  }

  /**
   * Threads are interrupted but not joined; a later start builds new threads over the old array
   * entries.
   */
  public synchronized void stop() {
    if (mEnabled) {
      mEnabled = false;
      for (int i = 0; i < mThreads.length; i++)
        if (mThreads[i].isAlive())
          mThreads[i].interrupt();
    }
  }

  /**
   * Turns the checked ClassNotFoundException into NoClassDefFoundError so callers need no handler.
   */
  static Class classForName(String name)
  {
    try
    {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  static Class retrieverClassCache = null;

  /**
   * initialValue runs on each thread's first get and is synchronized on this ThreadId, one per
   * Retriever, so the first thread gets 1 and the next 2. mThreadCount is never reset, so numbers
   * keep rising after a restart.
   */
  static class ThreadId extends ThreadLocal
  {
    private final Retriever retriever;

    ThreadId(Retriever retriever)
    {
      this.retriever = retriever;
    }

    public synchronized Object initialValue() {
      return new Integer(++this.retriever.mThreadCount);
    }
  }
}
