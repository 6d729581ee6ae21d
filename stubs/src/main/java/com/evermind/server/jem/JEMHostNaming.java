// Stand-in for the app server's in-process naming (JNDI) as the event engine's listeners see it:
// one flat name space per JVM holding the user transaction, the data source and the bean homes.
// Selected with java.naming.factory.initial=com.evermind.server.jem.JEMHostNaming.
package com.evermind.server.jem;

import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

public class JEMHostNaming implements InitialContextFactory {
  private static final Map<String, Object> NAMES = new ConcurrentHashMap<>();

  public static void bind(String name, Object value) { NAMES.put(name, value); }

  public static void unbind(String name) { NAMES.remove(name); }

  public Context getInitialContext(Hashtable<?, ?> env) {
    return (Context) Proxy.newProxyInstance(JEMHostNaming.class.getClassLoader(), new Class[] {Context.class},
        (proxy, m, args) -> {
          String name = args != null && args.length > 0 && args[0] != null ? args[0].toString() : null;
          switch (m.getName()) {
            case "lookup": {
              Object v = NAMES.get(name);
              if (v == null) throw new NameNotFoundException(name);
              return v;
            }
            // Unlike the JNDI Context contract, where bind throws NameAlreadyBoundException for a
            // name already bound, bind here replaces the value just as rebind does.
            case "bind": case "rebind": NAMES.put(name, args[1]); return null;
            case "unbind": NAMES.remove(name); return null;
            case "getEnvironment": return env;
            case "close": return null;
            case "getNameInNamespace": return "";
            case "hashCode": return System.identityHashCode(proxy);
            case "equals": return proxy == args[0];
            case "toString": return "JEMHostNaming";
            default: throw new OperationNotSupportedException(m.getName());
          }
        });
  }
}
