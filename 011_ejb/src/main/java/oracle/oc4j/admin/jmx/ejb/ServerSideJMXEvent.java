package oracle.oc4j.admin.jmx.ejb;

import java.io.Serializable;

import javax.management.Notification;

import oracle.oc4j.admin.jmx.shared.RemoteListenerId;

/**
 * A notification received for a remote listener, with the handback given when the listener was
 * added and the id of that listener, so that the client can dispatch it.
 */
public class ServerSideJMXEvent implements Serializable {
    private static final long serialVersionUID = 1L;

    private RemoteListenerId listenerId_ = null;

    private Notification notification_ = null;

    private Object handback_ = null;

    public ServerSideJMXEvent(RemoteListenerId listenerId, Notification notification, Object handback) {
        listenerId_ = listenerId;
        notification_ = notification;
        handback_ = handback;
    }

    public RemoteListenerId getListenerId() {
        return listenerId_;
    }

    public Notification getNotification() {
        return notification_;
    }

    public Object getHandback() {
        return handback_;
    }
}
