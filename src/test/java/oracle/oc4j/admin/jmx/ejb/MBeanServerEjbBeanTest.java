/*
 * Deploys the MBeanServer session bean into the embedded container once for the class and creates
 * one instance over a domain named by the platform factory class. The tests check that its query,
 * attribute, invoke, unregister and listener calls match what the platform MBeanServer itself
 * reports. Tests that register MBeans or change attributes undo this in finally blocks, because
 * every test shares the one platform server. Notifications are not delivered to a callback: the
 * bean queues them as events that carry the listener id and handback, and getEvents returns the
 * queue and empties it.
 */
package oracle.oc4j.admin.jmx.ejb;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.List;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.oc4j.admin.jmx.shared.Domain;
import oracle.oc4j.admin.jmx.shared.RemoteListenerId;

/** The MBeanServer EJB deployed in the embedded container, over the platform MBeanServer. */
class MBeanServerEjbBeanTest {

    /**
     * Standard MBean registration requires a public interface named after the class plus MBean.
     */
    public interface EmitterMBean {
        void fire(String type);
    }

    public static class Emitter extends NotificationBroadcasterSupport implements EmitterMBean {
        /**
         * Incremented before each send, so notifications are numbered from 1.
         */
        private long seq_ = 0;

        public void fire(String type) {
            sendNotification(new Notification(type, "emitter", ++seq_));
        }
    }

    static final MBeanServer PLATFORM = ManagementFactory.getPlatformMBeanServer();
    static final ObjectName RUNTIME = name("java.lang:type=Runtime");
    static final ObjectName MEMORY = name("java.lang:type=Memory");

    static MBeanServerEjb ejb;

    /**
     * Wraps the checked exception so the ObjectName constants can be built in static field
     * initializers.
     */
    static ObjectName name(String s) {
        try {
            return new ObjectName(s);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    @BeforeAll
    static void create() throws Exception {
        // The home is found under the container's HOME_NAME, and create binds the new bean to a
        // Domain given by a name and a factory class name.
        MBeanServerEjbHome home = (MBeanServerEjbHome) MBeanServerEjbContainer.deploy().lookup(MBeanServerEjbContainer.HOME_NAME);
        ejb = home.create(new Domain("platform", PlatformMBeanServerFactory.class.getName()));
    }

    @AfterAll
    static void remove() throws Exception {
        // Removing the bean ends the session once all tests have run.
        ejb.remove();
    }

    @Test
    void queriesAndInspectsThePlatformServer() throws Exception {
        assertTrue(ejb.queryNames(name("java.lang:*"), null).contains(RUNTIME));
        ObjectInstance runtime = (ObjectInstance) ejb.queryMBeans(RUNTIME, null).iterator().next();
        assertEquals(RUNTIME, runtime.getObjectName());
        assertEquals(PLATFORM.getMBeanInfo(RUNTIME).getClassName(), ejb.getMBeanInfo(RUNTIME).getClassName());
        assertTrue(ejb.isRegistered(RUNTIME));
        assertFalse(ejb.isRegistered(name("java.lang:type=NoSuch")));
        assertEquals(PLATFORM.getMBeanCount(), ejb.getMBeanCount());
        assertEquals(PLATFORM.getDefaultDomain(), ejb.getDefaultDomain());
        assertTrue(Arrays.asList(ejb.getDomains()).contains("java.lang"));
    }

    @Test
    void readsWritesAndInvokes() throws Exception {
        assertEquals(System.getProperty("java.vm.name"), ejb.getAttribute(RUNTIME, "VmName"));
        AttributeList two = ejb.getAttributes(RUNTIME, new String[] {"VmName", "VmVendor"});
        assertEquals(2, two.size());

        // Verbose is flipped through the bean and then reset in finally, so the JVM's setting is
        // restored even if an assertion fails.
        boolean verbose = (Boolean) PLATFORM.getAttribute(MEMORY, "Verbose");
        try {
            ejb.setAttribute(MEMORY, new Attribute("Verbose", !verbose));
            assertEquals(!verbose, PLATFORM.getAttribute(MEMORY, "Verbose"));
            AttributeList set = new AttributeList();
            set.add(new Attribute("Verbose", verbose));
            // setAttributes returns the attributes it actually set, here the single one.
            assertEquals(1, ejb.setAttributes(MEMORY, set).size());
            assertEquals(verbose, PLATFORM.getAttribute(MEMORY, "Verbose"));
        } finally {
            PLATFORM.setAttribute(MEMORY, new Attribute("Verbose", verbose));
        }

        // The null params and signature stand for a no-argument operation, and gc returns void,
        // which comes back as null.
        assertNull(ejb.invoke(MEMORY, "gc", null, null));
        assertThrows(InstanceNotFoundException.class, () -> ejb.getAttribute(name("java.lang:type=NoSuch"), "VmName"));
        assertThrows(AttributeNotFoundException.class, () -> ejb.getAttribute(RUNTIME, "NoSuchAttribute"));
        assertThrows(InstanceNotFoundException.class, () -> ejb.invoke(name("java.lang:type=NoSuch"), "gc", null, null));
    }

    @Test
    void unregistersAndAnswersHealthChecks() throws Exception {
        ObjectName emitter = name("test.ejb:type=Emitter,name=unregister");
        PLATFORM.registerMBean(new Emitter(), emitter);
        ejb.unregisterMBean(emitter);
        assertFalse(PLATFORM.isRegistered(emitter));
        // A second unregister fails because the name is already gone from the platform server.
        assertThrows(InstanceNotFoundException.class, () -> ejb.unregisterMBean(emitter));
        assertTrue(ejb.ping());
        assertEquals("TEST PASSED", ejb.test());
    }

    @Test
    void queuesNotificationsForRemoteListeners() throws Exception {
        ObjectName a = name("test.ejb:type=Emitter,name=a");
        ObjectName b = name("test.ejb:type=Emitter,name=b");
        Emitter emitterA = new Emitter();
        Emitter emitterB = new Emitter();
        PLATFORM.registerMBean(emitterA, a);
        PLATFORM.registerMBean(emitterB, b);
        try {
            // The queued event must carry an id equal to this one, so equals on RemoteListenerId
            // matters here.
            RemoteListenerId id = new RemoteListenerId();
            ejb.addNotificationListener(a, id, null, "handback");
            emitterA.fire("test.one");
            List events = ejb.getEvents();
            assertEquals(1, events.size());
            ServerSideJMXEvent event = (ServerSideJMXEvent) events.get(0);
            assertEquals("test.one", event.getNotification().getType());
            assertEquals("handback", event.getHandback());
            assertEquals(id, event.getListenerId());
            // getEvents empties the queue, so a second call straight after returns nothing.
            assertTrue(ejb.getEvents().isEmpty());

            // The same id on a second MBean: removal from the first still finds the listener.
            ejb.addNotificationListener(b, id, null, "handback");
            // After this removal, emitterA's notification must produce no event, while emitterB's
            // still produces one.
            ejb.removeNotificationListener(a, id);
            emitterA.fire("test.two");
            emitterB.fire("test.three");
            events = ejb.getEvents();
            assertEquals(1, events.size());
            assertEquals("test.three", ((ServerSideJMXEvent) events.get(0)).getNotification().getType());

            // This form matches on filter and handback as well; once it runs, emitterB's
            // notifications produce nothing.
            ejb.removeNotificationListener(b, id, null, "handback");
            emitterB.fire("test.four");
            assertTrue(ejb.getEvents().isEmpty());
        } finally {
            PLATFORM.unregisterMBean(a);
            PLATFORM.unregisterMBean(b);
        }
    }
}
