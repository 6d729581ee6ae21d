/*
 * A single daemon thread that wakes every 60 seconds and removes sessions idle longer than
 * SdkSession.MAX_IDLE_MILLIS; as a daemon it does not keep the JVM alive.
 */
package oracle.wireless.sdk.rt;

/**
 * A daemon thread that ends idle SDK sessions once a minute.
 */
public class SdkSessionMonitor extends Thread
{
    private static final SdkSessionMonitor s_instance = new SdkSessionMonitor();

    private SdkSessionMonitor()
    {
        super("SdkSessionMonitor");
        setDaemon(true);
    }

    public static SdkSessionMonitor getInstance()
    {
        return s_instance;
    }

    public synchronized void start()
    {
        // Starting only from NEW makes repeated start calls harmless instead of throwing
        // IllegalThreadStateException.
        if (getState() == State.NEW)
        {
            super.start();
        }
    }

    public void run()
    {
        while (true)
        {
            try
            {
                Thread.sleep(60 * 1000);
            }
            catch (InterruptedException ex)
            {
                // An interrupt during the sleep ends the thread for good.
                return;
            }
            SdkSession.expireSessions(SdkSession.MAX_IDLE_MILLIS);
        }
    }
}
