/*
 * Checks that `CachedConfigTable` returns a cached config object only while the file it depends on
 * is unchanged and still present. A global-include config read through
 * `GlobalInclude.getGlobalInclude` is cached under its class name. Changing the file's
 * modification time makes the lookup return null and empties the table. An entry tied to another
 * file is dropped once that file is deleted.
 */
package oracle.jsp.parse;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CachedConfigTableTest
{
  @TempDir File app;

  @Test
  void cachedWhileTheFileIsUnchanged() throws Exception
  {
    // The config file name includes a directory, which must exist before the file can be written.
    File f = new File(app, GlobalInclude.GLOBAL_INCLUDE_FILE);
    f.getParentFile().mkdirs();
    Files.writeString(f.toPath(), "<ojsp-global-include><include file=\"/h.jsp\">"
      + "<into directory=\"/\"/></include></ojsp-global-include>");
    Jsp2JavaParms parms = new Jsp2JavaParms();
    parms.cachedConfigTable = new CachedConfigTable();
    JspParseState state = new JspParseState(parms, app, "/a.jsp");

    GlobalInclude first = GlobalInclude.getGlobalInclude(state);
    // The second call is answered from the cache, so it returns the same object.
    assertSame(first, GlobalInclude.getGlobalInclude(state));
    assertTrue(parms.cachedConfigTable.containsClass(GlobalInclude.class.getName()));

    // Moving the modification time 5 seconds ahead is enough to register a change even on file
    // systems with coarse timestamps.
    f.setLastModified(f.lastModified() + 5000);
    assertNull(parms.cachedConfigTable.getConfigObject(GlobalInclude.GLOBAL_INCLUDE_FILE,
                                                        GlobalInclude.class, state));
    assertTrue(parms.cachedConfigTable.isEmpty());
    // With the stale entry gone, the file is parsed again into a new object.
    assertNotSame(first, GlobalInclude.getGlobalInclude(state));
  }

  @Test
  void directOverridingFileThatVanishedDropsTheEntry() throws Exception
  {
    File over = new File(app, "elsewhere.xml");
    Files.writeString(over.toPath(), "<x/>");
    CachedConfigTable table = new CachedConfigTable();
    JspParseState state = new JspParseState(new Jsp2JavaParms(), app, "/a.jsp");
    String config = "config";
    // The entry is stored under "/WEB-INF/x.xml" but checked against `over`'s path, so its
    // lifetime follows that file.
    table.setConfigObject("/WEB-INF/x.xml", config, over.getPath(), true, state);
    assertSame(config, table.getConfigObject("/WEB-INF/x.xml", String.class, state));

    over.delete();
    // Once the tracked file is gone, the lookup returns null and removes the entry.
    assertNull(table.getConfigObject("/WEB-INF/x.xml", String.class, state));
    assertEquals(0, table.getSize());
  }
}
