package oracle.panama.messaging.transport.impl;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * ThreadMonitor monitors all the Threads within the Transport 
 * service. If a Thread lives longer than the specified period 
 * and is still alive, it is stopped by calling interrupt. 
 * 
 */
public class ThreadMonitor implements Runnable {
	
    private static ThreadMonitor mMonitor;
    private final static String LIFE = "transport.thread.execution_time";
    private final static String INTERVAL = "transport.thread.check_interval";
    private Thread mThread;
    private Hashtable mThreads;
    private boolean mEnabled;
    private int mInterval, mLife;

    /**
     * Gets the singleton instance of the class.
     *
     * @return a ThreadMonitor instance
     */
    public static synchronized ThreadMonitor getInstance() {
        //Lazy initialization

        if (mMonitor == null) {
            mMonitor = new ThreadMonitor();
        }
        return mMonitor;
    }
    

    public int getLife() {
	return mLife;
    }
    
    public int getInterval() {
	return mInterval;
    }

    private ThreadMonitor()  {
	ControllerImpl c = ControllerImpl.getInstance();
	// Both settings are read in seconds and converted to milliseconds below, e.g. 60 becomes
	// 60000.
	mInterval = c.getIntProperty(INTERVAL, 60);
	mLife = c.getIntProperty(LIFE, 60);
	mThreads = new Hashtable();
	mEnabled = false;

	mInterval *= 1000;
	mLife *= 1000;
    }

    /**
     * Periodically interrupts the registered threads whose time is up.
     */
    public void run() {
	try {
	    while (mEnabled) {
		long c = System.currentTimeMillis();
		Enumeration e = mThreads.keys();
		while (e.hasMoreElements()) {
		    Thread t = (Thread)e.nextElement();
		    try {
			// Deadlines are stored as decimal strings of epoch milliseconds. A bad entry only
			// skips that thread.
			long d = Long.parseLong((String) mThreads.get(t));
			if (d <= c) {
			    // Thread t has run out of time, interrupt it
			    mThreads.remove(t);
			    if (t.isAlive()) {
				t.interrupt();
			    }
			}
		    } catch (Throwable ex) {
		    }
		}
		// Checks happen once per interval, so a thread can overrun its life by up to one interval:
		// with 60 s for both, it is interrupted 60 to 120 s after begin.
		Thread.sleep(mInterval);
	    }
	} catch (Throwable ie) {
	    // most probably we are just interrupted when
	    // stop() is called
	}
    }

    /**
     * Starts the monitoring thread if it is not running.
     * 
     */
    public synchronized void start(){
	if (!mEnabled) {
	    mEnabled = true;
	    mThread = new Thread(this);
	    // As a daemon thread, the monitor does not keep the JVM alive.
	    mThread.setDaemon(true);
	    mThread.start();
	}
    }

    /**
     * Stops the monitoring thread if it is running.
     *
     */
    public synchronized void stop(){
	if (mEnabled) {
	    mEnabled = false;
	    if (mThread.isAlive()) {
		// Interrupting the sleep ends run, since the exception leaves the loop.
		mThread.interrupt();
	    }
	}
    }

    public  void begin(){
	Thread t = Thread.currentThread();
	long e = System.currentTimeMillis() + mLife;
	// A second begin from the same thread replaces its earlier deadline.
	mThreads.put(t, String.valueOf(e));
    }


    public void end(){
	Thread t = Thread.currentThread();
	mThreads.remove(t);
    }
}
