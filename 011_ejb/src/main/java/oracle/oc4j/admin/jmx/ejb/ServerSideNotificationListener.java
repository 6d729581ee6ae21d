package oracle.oc4j.admin.jmx.ejb;

import javax.management.Notification;
import javax.management.NotificationListener;

import oracle.oc4j.admin.jmx.shared.RemoteListenerId;

/**
 * Listener registered with the MBeanServer on behalf of a remote listener. It registers itself
 * with its concentrator under the remote id, so that the listener can be removed by that id, and
 * queues every notification it receives there.
 */
public class ServerSideNotificationListener implements NotificationListener {

    private ServerSideJMXEventConcentrator concentrator_ = null;

    private RemoteListenerId listenerId_ = null;

    public ServerSideNotificationListener(ServerSideJMXEventConcentrator concentrator, RemoteListenerId listenerId) {
        concentrator_ = concentrator;
        listenerId_ = listenerId;
        concentrator_.register(listenerId_, this);
    }

    public void handleNotification(Notification notification, Object handback) {
        concentrator_.reportEvent(new ServerSideJMXEvent(listenerId_, notification, handback));
    }
}
