/*
 * Checks that Dbg's public static boolean flags come from "jazn."-prefixed system properties read
 * when the class is initialized: setting the log property to TRUE turns LOG on, while PERF, left
 * unset, stays off.
 */
package oracle.security.jazn.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

class DbgTest {
  @Test
  void flagsFollowSystemProperties() throws Exception {
    System.setProperty("jazn." + Env.DEBUG_LOG_ENABLE, "TRUE");
    // a fresh class loader, so that Dbg reads the properties now
    try (URLClassLoader loader = new URLClassLoader(new URL[] {Paths.get("target/classes").toUri().toURL()},
                                                    ClassLoader.getPlatformClassLoader())) {
      // The platform loader as parent cannot see target/classes, so Dbg is defined and initialized
      // anew here; getField(...).getBoolean(null) reads the static fields of that new copy.
      Class<?> dbg = Class.forName(Dbg.class.getName(), true, loader);
      assertTrue(dbg.getField("LOG").getBoolean(null));
      assertFalse(dbg.getField("PERF").getBoolean(null));
    } finally {
      // Clearing the property in finally keeps it from reaching later tests in the same JVM.
      System.clearProperty("jazn." + Env.DEBUG_LOG_ENABLE);
    }
  }
}
