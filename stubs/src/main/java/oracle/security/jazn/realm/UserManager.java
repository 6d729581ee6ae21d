/*
 * Stand-in for the security framework's user manager type (oracle.security.jazn.realm.UserManager).
 */
package oracle.security.jazn.realm;

public interface UserManager {
}
