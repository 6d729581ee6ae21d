package oracle.oc4j.admin.jmx.ejb;

import javax.management.NotificationListener;

import oracle.oc4j.admin.jmx.shared.RemoteListenerId;

/**
 * Collects the notifications that server-side listeners receive for remote listeners.
 */
public interface ServerSideJMXEventConcentrator {

    /**
     * Stores an event until the remote client collects it.
     */
    public void reportEvent(ServerSideJMXEvent event);

    /**
     * Maps a remote listener id to the server-side listener acting for it.
     */
    public void register(RemoteListenerId listenerId, NotificationListener localListener);
}
