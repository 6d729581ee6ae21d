/*
 * Checks that `GlobalInclude` reads WEB-INF/ojsp-global-include.xml from the application directory
 * and adds its included pages to matching pages. Includes can go at the top or the bottom, and a
 * directory rule can cover its subdirectories or only the directory itself. A missing file gives
 * null. A bad file either throws a `JspParseException` naming the file or, when errors are being
 * collected, is recorded in the parse state and also gives null.
 */
package oracle.jsp.parse;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GlobalIncludeTest
{
  @TempDir File app;

  private JspParseState state(String page, boolean validate)
  {
    // Each state gets fresh parameters, so the `validate` setting of one state never leaks into
    // another.
    Jsp2JavaParms parms = new Jsp2JavaParms();
    parms.validate = validate;
    return new JspParseState(parms, app, page);
  }

  private void writeConfig(String xml) throws Exception
  {
    File f = new File(app, "WEB-INF/ojsp-global-include.xml");
    f.getParentFile().mkdirs();
    Files.writeString(f.toPath(), xml);
  }

  @Test
  void addsIncludesToPagesUnderMatchingDirectories() throws Exception
  {
    // Attributes on their own lines and standalone="yes": the validating fix-up must keep lines apart.
    writeConfig("<?xml version=\"1.0\" standalone=\"yes\"?>\n"
      + "<ojsp-global-include>\n"
      + "  <include file=\"/head.jsp\">\n"
      + "    <into directory=\"/shop\"/>\n"
      + "  </include>\n"
      + "  <include file=\"/foot.jsp\"\n"
      + "position=\"bottom\">\n"
      + "    <into directory=\"/shop/\"\n"
      + "subdir=\"false\"/>\n"
      + "  </include>\n"
      + "</ojsp-global-include>\n");
    GlobalInclude gi = GlobalInclude.getGlobalInclude(state("/shop/a.jsp", true));
    // Each `include` element becomes one entry, whatever its attributes are split over.
    assertEquals(2, gi.getIncludes().size());

    JspParseTagFile top = new JspParseTagFile();
    JspParseState page = state("/shop/a.jsp", true);
    // Each position is matched in its own call, which adds matching file names to the tag file's
    // list for that position.
    gi.matchGlobalInclude(Include.GLOBAL_INCLUDE_TOP, page, top);
    gi.matchGlobalInclude(Include.GLOBAL_INCLUDE_BOTTOM, page, top);
    assertEquals(Arrays.asList("/head.jsp"), top.getGlobalIncludes(Include.GLOBAL_INCLUDE_TOP));
    assertEquals(Arrays.asList("/foot.jsp"), top.getGlobalIncludes(Include.GLOBAL_INCLUDE_BOTTOM));

    JspParseTagFile deep = new JspParseTagFile();
    JspParseState deepPage = state("/shop/cart/b.jsp", true);
    // head.jsp uses "/shop" with no subdir attribute and still reaches /shop/cart. foot.jsp has
    // subdir="false" and so is left out for this page.
    gi.matchGlobalInclude(Include.GLOBAL_INCLUDE_TOP, deepPage, deep);
    gi.matchGlobalInclude(Include.GLOBAL_INCLUDE_BOTTOM, deepPage, deep);
    assertEquals(Arrays.asList("/head.jsp"), deep.getGlobalIncludes(Include.GLOBAL_INCLUDE_TOP));
    assertTrue(deep.getGlobalIncludes(Include.GLOBAL_INCLUDE_BOTTOM).isEmpty());

    JspParseTagFile other = new JspParseTagFile();
    // "/shopping" is not under "/shop", so a plain string prefix is not enough to match.
    gi.matchGlobalInclude(Include.GLOBAL_INCLUDE_TOP, state("/shopping/c.jsp", true), other);
    assertTrue(other.getGlobalIncludes(Include.GLOBAL_INCLUDE_TOP).isEmpty());
  }

  @Test
  void noFileGivesNull() throws Exception
  {
    assertNull(GlobalInclude.getGlobalInclude(state("/a.jsp", true)));
  }

  @Test
  void invalidFileIsReportedThroughTheState() throws Exception
  {
    // `onto` is not a known element, so validation fails and the exception message names the
    // config file.
    writeConfig("<ojsp-global-include><include file=\"/h.jsp\"><onto directory=\"/d\"/></include>"
      + "</ojsp-global-include>");
    JspParseState s = state("/d/a.jsp", true);
    JspParseException e = assertThrows(JspParseException.class, () -> GlobalInclude.getGlobalInclude(s));
    assertTrue(e.getMessage().contains(GlobalInclude.GLOBAL_INCLUDE_FILE), e.getMessage());

    // The file path lacks its leading "/". With `validate` off and `collectErrors` on, the error
    // is recorded in `parseErrors` instead of thrown.
    writeConfig("<ojsp-global-include><include file=\"h.jsp\"/></ojsp-global-include>");
    JspParseState collecting = state("/d/a.jsp", false);
    collecting.collectErrors = true;
    assertNull(GlobalInclude.getGlobalInclude(collecting));
    assertTrue(collecting.parseErrors.get(0).toString().contains("h.jsp must start with /"));
  }
}
