/*
 * Stand-in for the security framework's checked exception (oracle.security.jazn.JAZNException).
 */
package oracle.security.jazn;

public class JAZNException extends Exception {
  public JAZNException(String message) {
    super(message);
  }

  public JAZNException(String message, Throwable cause) {
    super(message, cause);
  }
}
