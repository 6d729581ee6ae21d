// Stand-in for the app server's java: namespace as the event engine's listeners see it: java: names
// (java:comp/UserTransaction) resolve in JEMHostNaming. JEMServer lists this package first in
// java.naming.factory.url.pkgs while the engine runs, ahead of the other java: factories on the class path.
package com.evermind.server.jem.java;

import java.util.Hashtable;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.spi.ObjectFactory;
import com.evermind.server.jem.JEMHostNaming;

public class javaURLContextFactory implements ObjectFactory {
  public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> env) {
    return new JEMHostNaming().getInitialContext(env);
  }
}
