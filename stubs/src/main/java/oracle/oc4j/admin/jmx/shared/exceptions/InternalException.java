// Stand-in for the app server's checked JMX wrapper exception
// (oracle.oc4j.admin.jmx.shared.exceptions.InternalException): carries any unexpected failure to a remote client.
package oracle.oc4j.admin.jmx.shared.exceptions;

public class InternalException extends Exception {
    private static final long serialVersionUID = 1L;

    public InternalException(Throwable cause) {
        super(String.valueOf(cause), cause);
    }
}
