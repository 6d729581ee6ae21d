package oracle.oc4j.admin.jmx.ejb;

import java.io.InputStream;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.openejb.assembler.classic.Assembler;
import org.apache.openejb.config.ConfigurationFactory;
import org.apache.openejb.config.EjbModule;
import org.apache.openejb.config.ReadDescriptors;
import org.apache.openejb.jee.EjbJar;
import org.apache.openejb.jee.oejb3.EjbDeployment;
import org.apache.openejb.jee.oejb3.OpenejbJar;
import org.apache.openejb.loader.SystemInstance;

/**
 * Deploys the MBeanServer EJB (descriptor ejb-jar.xml beside this class) in the embedded EJB
 * container of this JVM, starting the container if needed. Clients look the home up under
 * HOME_NAME in the returned context.
 */
public class MBeanServerEjbContainer {

    public static final String HOME_NAME = "MBeanServerEjbRemoteHome";

    private static boolean deployed_ = false;

    public static synchronized Context deploy() throws Exception {
        Properties props = new Properties();
        props.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.core.LocalInitialContextFactory");
        // Deploy this bean only, not whatever else the class path holds.
        props.put("openejb.deployments.classpath", "false");
        Context context = new InitialContext(props);

        if (!deployed_) {
            EjbJar ejbJar;
            try (InputStream in = MBeanServerEjbContainer.class.getResourceAsStream("ejb-jar.xml")) {
                ejbJar = ReadDescriptors.readEjbJar(in);
            }
            // A fixed deployment id keeps HOME_NAME, whatever id format the container was started with.
            OpenejbJar openejbJar = new OpenejbJar();
            openejbJar.addEjbDeployment(new EjbDeployment(null, "MBeanServerEjb", "MBeanServerEjb"));
            EjbModule module = new EjbModule(MBeanServerEjbContainer.class.getClassLoader(), "mbeanserver-ejb", ejbJar, openejbJar);
            Assembler assembler = SystemInstance.get().getComponent(Assembler.class);
            assembler.createApplication(new ConfigurationFactory().configureApplication(module));
            deployed_ = true;
        }
        return context;
    }
}
