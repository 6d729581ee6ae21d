/*
 * Stand-in for the directory utilities' checked exception (oracle.ldap.util.UtilException).
 */
package oracle.ldap.util;

public class UtilException extends Exception {
  public UtilException(String message) {
    super(message);
  }

  public UtilException(String message, Throwable cause) {
    super(message, cause);
  }
}
