package oracle.oc4j.admin.jmx.web;

/** a class to represent an exception that needs to bubble into
 *  the HTML page for Viewing.
 *
 */
public class HandlingException extends Exception {
  private Throwable originalException_ = null;

  public HandlingException(String msg) {
    super(msg);
  }

  public HandlingException(Throwable t) {
    super(t.getMessage());
    originalException_ = t;
  }

  public HandlingException(Throwable t, String msg) {
    super(msg);
    originalException_ = t;
  }

  public Throwable getNestedException() {
    return originalException_;
  }
}
