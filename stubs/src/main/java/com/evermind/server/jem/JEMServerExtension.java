// Stand-in for the app server's com.evermind.server.jem.JEMServerExtension: the server's log and its
// count of running event-engine listener threads.
package com.evermind.server.jem;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JEMServerExtension {
  private static final Logger LOG = Logger.getLogger("com.evermind.server.jem");
  private final AtomicInteger listenerThreads = new AtomicInteger();

  public void logOC4JLog(String message) { LOG.info(message); }

  public void logOC4JLog(String message, Throwable t) { LOG.log(Level.WARNING, message, t); }

  public void decrementJEMServerListenerThreadCount() { listenerThreads.decrementAndGet(); }
}
