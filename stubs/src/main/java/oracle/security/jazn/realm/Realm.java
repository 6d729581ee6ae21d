/*
 * Stand-in for the security framework's realm (oracle.security.jazn.realm.Realm).
 */
package oracle.security.jazn.realm;

import oracle.security.jazn.JAZNException;

public abstract class Realm {
  public abstract UserManager getUserManager() throws JAZNException;

  public abstract String getName();
}
