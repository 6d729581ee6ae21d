// Stand-in for the app server's JMX domain descriptor (oracle.oc4j.admin.jmx.shared.Domain):
// a named domain and the class name of the factory whose static getMBeanServer() serves its MBeanServer.
package oracle.oc4j.admin.jmx.shared;

import java.io.Serializable;

public class Domain implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name_;
    private final String mbeanServerFactory_;

    public Domain(String name, String mbeanServerFactory) {
        name_ = name;
        mbeanServerFactory_ = mbeanServerFactory;
    }

    public String getDomainMBeanServerFactory() {
        return mbeanServerFactory_;
    }

    public String toString() {
        return name_;
    }
}
