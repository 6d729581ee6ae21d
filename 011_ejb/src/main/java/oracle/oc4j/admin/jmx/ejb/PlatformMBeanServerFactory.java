package oracle.oc4j.admin.jmx.ejb;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;

/**
 * MBeanServer factory named by a Domain: MBeanServerEjbBean loads it by name and calls the
 * static getMBeanServer() it declares. Hands out the JVM's platform MBeanServer.
 */
public class PlatformMBeanServerFactory {

    public static MBeanServer getMBeanServer() {
        return ManagementFactory.getPlatformMBeanServer();
    }
}
