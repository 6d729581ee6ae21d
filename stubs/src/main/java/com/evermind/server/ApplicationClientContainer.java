/*
 * Stand-in for the app server's application-client container: gives a plain main (or a servlet) the
 * java:comp/env of its application client. The work is handed on to OpenEJB embedded: on first use
 * it boots the container and deploys the client's application from the descriptors its parts ship,
 * META-INF/<app>/ejb-jar.xml and META-INF/<app>/application-client.xml, where <app> is the
 * package of the client class. Each application deploys only its own beans.
 */
package com.evermind.server;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.openejb.assembler.classic.Assembler;
import org.apache.openejb.config.AppModule;
import org.apache.openejb.config.ClientModule;
import org.apache.openejb.config.ConfigurationFactory;
import org.apache.openejb.config.EjbModule;
import org.apache.openejb.config.ReadDescriptors;
import org.apache.openejb.jee.ApplicationClient;
import org.apache.openejb.jee.EjbJar;
import org.apache.openejb.loader.SystemInstance;
import org.apache.openejb.spi.ContainerSystem;

public final class ApplicationClientContainer {
    /** The java: URL prefix of the client naming in {@code com.evermind.server.java}. */
    public static final String URL_PKG_PREFIX = "com.evermind.server";

    /** Client environments by application name; null for a package without a client descriptor. */
    private static final Map<String, Context> clients = new HashMap<>();

    /** The container's loggers, kept to warnings so that the client's own output stays readable. */
    private static final Logger[] loggers = {Logger.getLogger("OpenEJB"), Logger.getLogger("openjpa"),
        Logger.getLogger("org.apache")};

    private ApplicationClientContainer() {
    }

    /**
     * The java:comp context of the application client of {@code app}, deploying the application
     * on first use; null when no client descriptor exists for it.
     */
    public static synchronized Context clientContext(String app) throws NamingException {
        if (clients.containsKey(app)) {
            return clients.get(app);
        }
        ClassLoader loader = ApplicationClientContainer.class.getClassLoader();
        URL clientXml = loader.getResource("META-INF/" + app + "/application-client.xml");
        URL ejbJarXml = loader.getResource("META-INF/" + app + "/ejb-jar.xml");
        Context context = null;
        if (clientXml != null && ejbJarXml != null) {
            Thread thread = Thread.currentThread();
            ClassLoader previous = thread.getContextClassLoader();
            thread.setContextClassLoader(loader);
            try {
                boot();
                EjbJar ejbJar = ReadDescriptors.readEjbJar(ejbJarXml.openStream());
                ejbJar.setMetadataComplete(true);
                ApplicationClient client = ReadDescriptors.readApplicationClient(clientXml);
                client.setMetadataComplete(true);
                AppModule module = new AppModule(loader, app);
                module.getEjbModules().add(new EjbModule(loader, app + "-ejb", ejbJarXml.toString(), ejbJar, null));
                ClientModule clientModule = new ClientModule(client, loader, clientXml.toString(), null, app + "-client");
                clientModule.getAltDDs().put("application-client.xml", clientXml);
                module.getClientModules().add(clientModule);
                SystemInstance.get().getComponent(Assembler.class)
                    .createApplication(new ConfigurationFactory().configureApplication(module));
                context = (Context) SystemInstance.get().getComponent(ContainerSystem.class).getJNDIContext()
                    .lookup("openejb/client/" + app + "-client");
            } catch (NamingException e) {
                throw e;
            } catch (Exception e) {
                NamingException ne = new NamingException("cannot deploy application " + app + ": " + e);
                ne.setRootCause(e);
                throw ne;
            } finally {
                thread.setContextClassLoader(previous);
            }
        }
        clients.put(app, context);
        return context;
    }

    /** Boots OpenEJB embedded once, without scanning the class path for applications. */
    private static void boot() throws NamingException {
        if (SystemInstance.isInitialized() && SystemInstance.get().getComponent(ContainerSystem.class) != null) {
            return;
        }
        // Client names must reach the java: factory here before they reach OpenEJB's, which the
        // container appends to this list when it starts.
        String pkgs = System.getProperty(Context.URL_PKG_PREFIXES);
        if (pkgs == null || !pkgs.startsWith(URL_PKG_PREFIX)) {
            System.setProperty(Context.URL_PKG_PREFIXES, URL_PKG_PREFIX + (pkgs == null ? "" : ":" + pkgs));
        }
        for (Logger logger : loggers) {
            logger.setLevel(Level.WARNING);
        }
        Properties properties = new Properties();
        properties.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.core.LocalInitialContextFactory");
        properties.put("openejb.deployments.classpath", "false");
        // the container's scratch files (the generated CMP classes) go to the temp directory
        java.io.File base = new java.io.File(System.getProperty("java.io.tmpdir"), "openejb");
        base.mkdirs();
        properties.put("openejb.base", base.getPath());
        properties.put("openejb.deploymentId.format", "{appId}/{ejbName}");
        properties.put("cmp.openjpa.Log", "DefaultLevel=ERROR");
        new InitialContext(properties);
    }
}
