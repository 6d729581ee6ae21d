// Stand-in for the app server's com.evermind.server.ThreadState: per-thread state holding the user the
// thread runs as.
package com.evermind.server;

import com.evermind.security.User;

public class ThreadState {
  private static final ThreadLocal<ThreadState> CURRENT = ThreadLocal.withInitial(ThreadState::new);

  /** The user the current thread runs as; threads start as the anonymous user. */
  public User user = new User("anonymous");

  public static ThreadState getCurrentState() { return CURRENT.get(); }
}
