package oracle.jsp.parse;

import java.util.Vector;

/**
 * The page (or tag file) being translated, as far as global includes go: the
 * files to include at its top and at its bottom.
 */
public class JspParseTagFile
{
  protected Vector topIncludes = new Vector();
  protected Vector bottomIncludes = new Vector();

  /**
   * Adds an include directive for file at the top or bottom of the page
   * (Include.GLOBAL_INCLUDE_TOP or GLOBAL_INCLUDE_BOTTOM).
   */
  public void addGlobalIncludeDirective(JspParseState state, String file, int pos)
  {
    if (pos == Include.GLOBAL_INCLUDE_BOTTOM)
      bottomIncludes.addElement(file);
    else
      topIncludes.addElement(file);
  }

  /** The files included at the given position, in the order they were added. */
  public Vector getGlobalIncludes(int pos)
  {
    return pos == Include.GLOBAL_INCLUDE_BOTTOM ? bottomIncludes : topIncludes;
  }
}
