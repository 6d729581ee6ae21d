package oracle.panama.messaging.transport.impl;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import oracle.panama.messaging.transport.Driver;
import oracle.panama.messaging.transport.TransientHook;

/** 
 *  TransportServer starts and stops a Transport server. To use it, you need to specify 
 *  a server instance name as input parameter; it is stored in the
 *  transport.instance system property.
 **/

public final class TransportServer implements Runnable{

    private Receiver mReceiver;
    private Sender mSender;
    private String mInstance;
    private ThreadMonitor mMonitor;
    private Thread mThread;
    private volatile boolean mAlive;
    private Object mSemp;

    public TransportServer (String inst) {
	mInstance = new StringBuffer().append("Transport server instance ").append(inst).toString();
	// This is a process-wide system property, so the last server constructed wins.
	System.setProperty("transport.instance", inst);
	mSemp = new Object();
	mAlive = false;
    }
	
    public void run () {
	// default deployment mode when none is configured
	String key = "transport.deploy";
	// When unset, 7 is used, and Storage then picks IMStorage because bit 2 is set.
	if (System.getProperty(key) == null)
	    System.setProperty(key, String.valueOf(7));

	TransientHook hook;
	Logger logger = Logger.getInstance();
	if (logger.enabled(Logger.L_NOTIFY))
	    logger.n(new StringBuffer().append(mInstance).append(" starting......").toString());

	// initialize all the objects we need...

	ControllerImpl c = ControllerImpl.getInstance();
	ArrayList hooks = c.getTransientHooks();
	mMonitor = ThreadMonitor.getInstance();
	// The monitor is started before the Sender and Receiver, whose threads may register with it.
	mMonitor.start();
	
	Thread.currentThread();
	mReceiver = Receiver.getInstance();
	mSender = Sender.getInstance();
	
	// start the services
	mSender.start();
	mReceiver.start();

	// start all the transient hooks
	for (int i = 0; i < hooks.size(); i ++) {
	    hook = (TransientHook) hooks.get(i);
	    try {
		// A failing hook is logged and skipped, so the other hooks still start.
		hook.start();
	    } catch (Throwable e) {
		if (logger.enabled(Logger.L_ERROR))
		    logger.e(e);
	    }
	}
    
	if (logger.enabled(Logger.L_NOTIFY))
	    logger.n(new StringBuffer().append(mInstance).append(" started").toString());

	mAlive = true;
	// The loop re-checks mAlive, so a wakeup without stop goes back to waiting. Any exception from
	// wait ends the server.
	synchronized (mSemp) {
	    while (mAlive) {
		try {
		    mSemp.wait();
		} catch (Throwable e) {
		    mAlive = false;
		}
	    }
	}

	if (logger.enabled(Logger.L_NOTIFY))
	    logger.n(new StringBuffer().append(mInstance).append(" stopping......").toString());

	// Shutdown order: the Receiver first, then the hooks, then the Sender, then the drivers, and
	// the monitor last.
	mReceiver.stop();
	
	for (int i = 0; i < hooks.size(); i ++) {
	    hook = (TransientHook) hooks.get(i);
	    try {
		hook.stop();
	    } catch (Throwable e) {
		if (logger.enabled(Logger.L_ERROR))
		    logger.e(e);
	    }
	    // Guarded separately from stop, so destroy still runs when stop throws.
	    try {
		hook.destroy();
	    } catch (Throwable e) {
		if (logger.enabled(Logger.L_ERROR))
		    logger.e(e);
	    }
	}

	mSender.stop();
	
	// destroy all the other components

	ArrayList drivers = c.getAllDriverInstances();

	for (int i = 0; drivers != null && i < drivers.size(); i ++) {
	    Driver driver = (Driver) drivers.get(i);
	    try {
		driver.destroy();
	    } catch (Throwable e) {
		if (logger.enabled(Logger.L_ERROR))
		    logger.e(e);
	    }
	}

	logger.destroy();
	mMonitor.stop();
	if (logger.enabled(Logger.L_NOTIFY))
	    logger.n(new StringBuffer().append(mInstance).append(" stopped").toString());
    }

    /**
     * True once run has started all the services, until stop.
     */
    public boolean isStarted() {
	return mAlive;
    }

    public void start() {
	mThread = new Thread(this);
	mThread.start();
    }


    public void stop() {
	// The flag is set and notify called under the same lock that run waits on, so the change is
	// seen when run wakes.
	synchronized(mSemp) {
	    mAlive = false;
	    mSemp.notify();
	}
    }

    public static void main (String argv[]) {
	if (argv == null ||
	    argv.length != 1) {
	    System.out.println("Usage: java TransportServer instance-name");
	    System.exit(-1);
	}
	
	TransportServer ts = new TransportServer(argv[0]);
	ts.start();

	try {
	    // Polls every 10 s until run has finished starting everything, or its thread has ended.
	    while (!ts.mAlive && ts.mThread.isAlive())
		Thread.sleep(10000);
	} catch (Throwable t) {
	}

	try {
	    System.out.println("Enter \"quit\" to quit");
	    BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
	    String buf = null;
	    do {
		// At end of input readLine returns null. The resulting exception is caught, and the server
		// is still stopped below.
		buf = br.readLine();
		buf = buf.toLowerCase();
		buf = buf.trim();
		// Any line starting with "qu" after lowercasing and trimming quits, e.g. "QUIT" or "
		// quit".
		if (buf.startsWith("qu")) break;
	    } while (true);
	} catch (Throwable t) {
	    t.printStackTrace();
	}
	
	ts.stop();
    }
	
}
