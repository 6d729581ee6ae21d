// Stand-in for the app server's remote JMX listener id (oracle.oc4j.admin.jmx.shared.RemoteListenerId):
// a serializable, unique id a remote client gives to a listener; equal ids name the same listener.
package oracle.oc4j.admin.jmx.shared;

import java.io.Serializable;
import java.util.UUID;

public class RemoteListenerId implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String id_;

    public RemoteListenerId() {
        id_ = UUID.randomUUID().toString();
    }

    public boolean equals(Object o) {
        return o instanceof RemoteListenerId && id_.equals(((RemoteListenerId)o).id_);
    }

    public int hashCode() {
        return id_.hashCode();
    }

    public String toString() {
        return id_;
    }
}
