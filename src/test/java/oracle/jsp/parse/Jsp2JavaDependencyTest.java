/*
 * Checks that the dependency record keeps a single entry per included file and per bean class,
 * even when each is added twice.
 */
package oracle.jsp.parse;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class Jsp2JavaDependencyTest
{
  @Test
  void recordsIncludedFilesAndBeans()
  {
    Jsp2JavaDependency dep = new Jsp2JavaDependency();
    dep.addIncludedFile("/head.jsp", 100L);
    // The second timestamp given for the same file is the one the record reports afterwards.
    dep.addIncludedFile("/head.jsp", 200L);
    dep.addBeanClass("shop.Cart");
    dep.addBeanClass("shop.Cart");

    DependencyFile[] files = dep.getIncludeDependencyInfo();
    assertEquals(1, files.length);
    assertEquals("/head.jsp", files[0].fileName);
    assertEquals(200L, files[0].lastModified);
    assertEquals(Collections.singletonList("shop.Cart"), Collections.list(dep.getBeanDependents()));
    // A record with nothing added gives an empty array, not null.
    assertEquals(0, new Jsp2JavaDependency().getIncludeDependencyInfo().length);
  }
}
