package oracle.panama.model;

import java.util.HashMap;

/**
 * The markup language a transformer takes as input, one instance per name (names compare
 * ignoring case), so instances can be compared with == and used as keys.
 */
public final class MarkupLanguage
{
  private static final HashMap languages = new HashMap();

  public static final MarkupLanguage XHTML = getMarkupLanguage("XHTML");
  public static final MarkupLanguage SIMPLE_RESULT = getMarkupLanguage("SimpleResult");

  private final String name;

  private MarkupLanguage(String name)
  {
    this.name = name;
  }

  public static synchronized MarkupLanguage getMarkupLanguage(String name)
  {
    String key = name.toUpperCase();
    MarkupLanguage ml = (MarkupLanguage) languages.get(key);
    if (ml == null)
    {
      ml = new MarkupLanguage(name);
      languages.put(key, ml);
    }
    return ml;
  }

  public String getName()
  {
    return name;
  }

  public String toString()
  {
    return name;
  }
}
