/*
 * Stand-in for the security framework's realm manager (oracle.security.jazn.realm.RealmManager).
 */
package oracle.security.jazn.realm;

import oracle.security.jazn.JAZNException;

public abstract class RealmManager {
  /** The realm of that name, or null if there is none. */
  public abstract Realm getRealm(String name) throws JAZNException;
}
