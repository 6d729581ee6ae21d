// Stand-in for the vendor's oracle.AQ.AQException: a queueing administration failure.
package oracle.AQ;

public class AQException extends Exception {
  public AQException(String message) { super(message); }
}
