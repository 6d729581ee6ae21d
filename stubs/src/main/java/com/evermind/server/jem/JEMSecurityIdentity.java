// Stand-in for the app server's com.evermind.server.jem.JEMSecurityIdentity: the chain of users that
// pushed an event-engine token.
package com.evermind.server.jem;

import java.util.List;

public class JEMSecurityIdentity {
  private final List<String> pushedBy;

  public JEMSecurityIdentity(List<String> pushedBy) { this.pushedBy = pushedBy; }

  /** The pushing users as "|u1|u2|", the form the engine's message selectors match. */
  public String convertPushedByIdentitiesToIxnOriginatorUserId() {
    StringBuilder b = new StringBuilder("|");
    for (String u : pushedBy) b.append(u).append('|');
    return b.toString();
  }
}
