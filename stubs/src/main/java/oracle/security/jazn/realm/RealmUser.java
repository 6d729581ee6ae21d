/*
 * Stand-in for the security framework's realm user type (oracle.security.jazn.realm.RealmUser).
 */
package oracle.security.jazn.realm;

public interface RealmUser {
}
