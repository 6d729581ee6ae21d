/*
 * Stand-in for the security framework's context (oracle.security.jazn.JAZNContext): hands out the
 * realm manager of JAZNConfig.
 */
package oracle.security.jazn;

import oracle.security.jazn.realm.RealmManager;

public class JAZNContext {
  public static RealmManager getRealmManager() throws JAZNException {
    RealmManager rm = JAZNConfig.getJAZNConfig().getRealmManager();
    if (rm == null)
      throw new JAZNException("No realm is configured: set the system property "
                              + JAZNConfig.CONFIG_PROPERTY + " to a JAZN config file");
    return rm;
  }
}
