/*
 * When the web application starts, looks up its java:comp naming context, creates the jmx
 * subcontext under it if it is absent, and binds the JVM's platform MBean server there. Any naming
 * failure is rethrown as JMXRuntimeException, so startup fails instead of running without the
 * binding.
 */
package oracle.oc4j.admin.jmx.web;

import java.lang.management.ManagementFactory;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import oracle.oc4j.admin.jmx.shared.exceptions.JMXRuntimeException;

/** binds the platform MBean server in the web application's JNDI at
 *  java:comp/jmx/MBeanServer, where UserMBeansJMXOC4JServlet looks it up.
 */
public class MBeanServerBinder implements ServletContextListener {
  public void contextInitialized(ServletContextEvent event) {
    try {
      Context comp = (Context)new InitialContext().lookup("java:comp");
      Context jmx = null;
      try {
        // Reuses an existing jmx subcontext; only a missing name leads to creating one, and other
        // NamingExceptions go to the outer handler.
        jmx = (Context)comp.lookup("jmx");
      } catch (NameNotFoundException e) {
        jmx = comp.createSubcontext("jmx");
      }
      // rebind, unlike bind, replaces an object already bound under this name, so a second
      // initialization does not fail.
      jmx.rebind("MBeanServer", ManagementFactory.getPlatformMBeanServer());
    } catch (NamingException e) {
      throw new JMXRuntimeException(e);
    }
  }

  public void contextDestroyed(ServletContextEvent event) {
  }
}
