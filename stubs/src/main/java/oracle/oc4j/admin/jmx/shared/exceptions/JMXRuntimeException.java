// Stand-in for the app server's unchecked JMX wrapper exception
// (oracle.oc4j.admin.jmx.shared.exceptions.JMXRuntimeException): carries a failure out of code that may not throw checked ones.
package oracle.oc4j.admin.jmx.shared.exceptions;

public class JMXRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public JMXRuntimeException(Throwable cause) {
        super(String.valueOf(cause), cause);
    }
}
