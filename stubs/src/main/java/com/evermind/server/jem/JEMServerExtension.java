// Stand-in for the app server's com.evermind.server.jem.JEMServerExtension: the server's log and its
// count of running event-engine listener threads.
package com.evermind.server.jem;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JEMServerExtension {
  private static final Logger LOG = Logger.getLogger("com.evermind.server.jem");
  private final AtomicInteger listenerThreads;

  /** An extension expecting the given number of listener threads to get ready. */
  public JEMServerExtension(int listeners) { listenerThreads = new AtomicInteger(listeners); }

  public void logOC4JLog(String message) { LOG.info(message); }

  public void logOC4JLog(String message, Throwable t) { LOG.log(Level.WARNING, message, t); }

  /** A listener thread is ready. */
  public synchronized void decrementJEMServerListenerThreadCount() {
    listenerThreads.decrementAndGet();
    notifyAll();
  }

  /** Waits up to millis for every expected listener thread to be ready; true when they are. */
  public synchronized boolean awaitListeners(long millis) throws InterruptedException {
    long end = System.currentTimeMillis() + millis;
    while (listenerThreads.get() > 0 && System.currentTimeMillis() < end)
      wait(Math.max(1, end - System.currentTimeMillis()));
    return listenerThreads.get() <= 0;
  }
}
