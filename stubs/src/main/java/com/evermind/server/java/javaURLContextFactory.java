/*
 * Stand-in for the app server's java: namespace of application clients. Outside any bean, a
 * lookup of java:comp/env/<name> from a class whose package has an application client
 * (see ApplicationClientContainer) resolves in that client's environment; inside beans, and for
 * every other name, the work goes on to OpenEJB's java: context or to the next java: factory
 * listed in java.naming.factory.url.pkgs.
 */
package com.evermind.server.java;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.ObjectFactory;

import org.apache.openejb.core.ThreadContext;

import com.evermind.server.ApplicationClientContainer;

public class javaURLContextFactory implements ObjectFactory {
    private static final String COMP_ENV = "java:comp/env/";
    private static final String OPENEJB_PREFIX = "org.apache.openejb.core.ivm.naming";

    public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment)
        throws Exception {
        boolean inBean = ThreadContext.getThreadContext() != null;
        ObjectFactory found = inBean ? null : next(environment);
        ObjectFactory next = found != null ? found : new org.apache.openejb.core.ivm.naming.java.javaURLContextFactory();
        if (obj != null || inBean) {
            return next.getObjectInstance(obj, name, nameCtx, environment);
        }
        Object[] delegate = new Object[1];
        return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Context.class}, (proxy, method, args) -> {
            if (method.getName().equals("lookup") && args[0] != null && args[0].toString().startsWith(COMP_ENV)
                && ThreadContext.getThreadContext() == null) {
                Context client = ApplicationClientContainer.clientContext(callerPackage());
                if (client != null) {
                    return client.lookup("comp/env/" + args[0].toString().substring(COMP_ENV.length()));
                }
            }
            if (delegate[0] == null) {
                delegate[0] = next.getObjectInstance(null, name, nameCtx, environment);
            }
            if (delegate[0] == null) {
                throw new OperationNotSupportedException(method.getName());
            }
            try {
                return method.invoke(delegate[0], args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        });
    }

    /** The java: factory listed after this one, leaving out OpenEJB's; null if there is none. */
    private static ObjectFactory next(Hashtable<?, ?> environment) throws Exception {
        Object pkgs = environment == null ? null : environment.get(Context.URL_PKG_PREFIXES);
        if (pkgs == null) {
            pkgs = System.getProperty(Context.URL_PKG_PREFIXES, "");
        }
        for (String prefix : pkgs.toString().split(":")) {
            prefix = prefix.trim();
            if (prefix.isEmpty() || prefix.equals(ApplicationClientContainer.URL_PKG_PREFIX) || prefix.equals(OPENEJB_PREFIX)) {
                continue;
            }
            try {
                return (ObjectFactory) Class.forName(prefix + ".java.javaURLContextFactory", true,
                    Thread.currentThread().getContextClassLoader()).getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                // not a java: factory; try the next prefix
            }
        }
        return null;
    }

    /** The package of the first caller outside the naming machinery. */
    private static String callerPackage() {
        return StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).walk(frames -> frames
            .map(StackWalker.StackFrame::getDeclaringClass)
            .filter(c -> !Proxy.isProxyClass(c))
            .map(Class::getName)
            .filter(n -> !n.startsWith("com.evermind.server.") && !n.startsWith("javax.naming.")
                && !n.startsWith("java.") && !n.startsWith("jdk.") && !n.startsWith("sun.") && !n.startsWith("com.sun."))
            .map(n -> n.lastIndexOf('.') < 0 ? "" : n.substring(0, n.lastIndexOf('.')))
            .findFirst().orElse(""));
    }
}
