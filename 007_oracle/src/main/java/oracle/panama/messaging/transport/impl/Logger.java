/*
 * Provides the abstract logging facade for the transport layer and the one shared instance of it.
 * getInstance builds that instance on first use, choosing the concrete class from the
 * transport.deploy system property and loading it by name. The public constants are direction
 * markers, event codes, severity levels for enabled, and ",N," separators that senders place
 * between a timestamp and message ids in performance lines. Subclasses supply the logging methods
 * and the getMessage lookups and can set mPfEnabled, which callers check before building
 * performance records.
 */
package oracle.panama.messaging.transport.impl;

import java.util.Locale;

import oracle.panama.messaging.transport.util.MiscUtil;

public abstract class Logger
{
  public static final String SENDING = "S";
  public static final String RECEIVING = "R";

  public static final int CODE_REQUEST = 1;
  public static final int CODE_HANDLE = 2;
  public static final int CODE_PROCESS = 3;
  public static final int CODE_ENQUEUE = 4;
  public static final int CODE_DEQUEUE = 5;

  /**
   * Severity levels passed to enabled(int), which reports whether messages of that level are
   * logged.
   */
  public static final int L_ERROR = 1;
  public static final int L_WARNING = 2;
  public static final int L_NOTIFY = 4;

  /**
   * Each MESSAGE_ constant is its code wrapped in commas, so this one is ",1,"; ODeviceSender
   * appends MESSAGE_PROCESS (",3,") after a start timestamp, giving lines such as
   * "1000,3,id,1200,2".
   */
  public static final String MESSAGE_REQUEST = new StringBuffer().append(
      ",").append(String.valueOf(CODE_REQUEST)).append(",").toString();
  public static final String MESSAGE_HANDLE = new StringBuffer().append(
      ",").append(String.valueOf(CODE_HANDLE)).append(",").toString();
  public static final String MESSAGE_PROCESS = new StringBuffer().append(
      ",").append(String.valueOf(CODE_PROCESS)).append(",").toString();
  public static final String MESSAGE_ENQUEUE = new StringBuffer().append(
      ",").append(String.valueOf(CODE_ENQUEUE)).append(",").toString();
  public static final String MESSAGE_DEQUEUE = new StringBuffer().append(
      ",").append(String.valueOf(CODE_DEQUEUE)).append(",").toString();

  /**
   * Shared instance; null until the first successful getInstance call.
   */
  private static Logger mLogger = null;

  /**
   * False unless a subclass sets it; when true, senders build and emit performance lines through
   * p.
   */
  protected boolean mPfEnabled = false;

  protected Logger()
  {
  }

  /**
   * Synchronized so concurrent first callers create only one instance. A non-numeric
   * transport.deploy throws NumberFormatException from the parse, which sits outside the try. Any
   * failure while loading or instantiating the class is printed and rethrown as a RuntimeException
   * holding the trace, leaving mLogger null so a later call tries again.
   */
  public static synchronized Logger getInstance()
  {
    if (mLogger == null) {
      String ds = System.getProperty("transport.deploy");
      int deploy = CfgLoader.DEFAULT;
      if (ds != null) deploy = Integer.parseInt(ds);
      Class cls = null;
      try {
        // bit 4 of the deploy flags selects the simple logger
        if ((deploy & CfgLoader.SIMPLE) == CfgLoader.SIMPLE)
          cls = Class.forName("oracle.panama.messaging.transport.impl.SimpleLogger");
        else
          cls = Class.forName("oracle.panama.messaging.transport.impl.FullLogger");
        mLogger = (Logger)cls.newInstance();
      }
      catch (Throwable e) {
        e.printStackTrace(System.err);
        throw new RuntimeException(MiscUtil.getTrace(e));
      }
    }

    return mLogger;
  }

  public boolean pfEnabled()
  {
    return mPfEnabled;
  }

  public abstract boolean enabled(int level);

  public abstract void init();

  public abstract void destroy();

  public abstract void e(Throwable throwable);

  public abstract void e(String message);

  public abstract void e(String message, Object[] args);

  public abstract void n(String message);

  public abstract void w(String message);

  public abstract void p(StringBuffer buffer, boolean flag);

  public abstract String getMessage(String key);

  public abstract String getMessage(String key, Object arg1);

  public abstract String getMessage(String key, Object arg1, Object arg2);

  public abstract String getMessage(String key, Object arg1, Object arg2, Object arg3);

  public abstract String getMessage(String key, Locale locale);

  public abstract String getMessage(String key, Object arg1, Locale locale);

  public abstract String getMessage(String key, Object arg1, Object arg2, Locale locale);

  public abstract String getMessage(String key, Object arg1, Object arg2, Object arg3, Locale locale);
}
