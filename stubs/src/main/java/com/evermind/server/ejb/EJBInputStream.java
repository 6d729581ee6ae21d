// Stand-in for the app server's com.evermind.server.ejb.EJBInputStream: an ObjectInputStream that
// resolves classes through the given (application) class loader.
package com.evermind.server.ejb;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public class EJBInputStream extends ObjectInputStream {
  private final ClassLoader loader;

  public EJBInputStream(InputStream in, ClassLoader loader) throws IOException {
    super(in);
    this.loader = loader;
  }

  protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
    if (loader != null) {
      try {
        return Class.forName(desc.getName(), false, loader);
      } catch (ClassNotFoundException e) {
        // fall through to the default resolution (primitives, boot classes)
      }
    }
    return super.resolveClass(desc);
  }
}
