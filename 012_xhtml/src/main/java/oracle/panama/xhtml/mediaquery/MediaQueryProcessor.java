package oracle.panama.xhtml.mediaquery;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import oracle.panama.xhtml.XDevice;

/**
 * Evaluates a media query list for a device:
 * <pre>query-list = query ("," query)*
 * query = ["only" | "not"] type ("and" expression)* | expression ("and" expression)*
 * expression = "(" feature [":" value ("," value)*] ")"</pre>
 * The list matches when one of its queries matches; a query matches when the device is of its
 * media type ("all" is every device) and every feature expression holds ("not" negates the
 * whole query). Types are checked against MediaMetaData, features through FeatureQuery.
 */
public class MediaQueryProcessor
{
  private static MediaQueryProcessor instance = new MediaQueryProcessor();

  private MediaQueryProcessor()
  {
  }

  public static MediaQueryProcessor getInstance()
  {
    return instance;
  }

  public boolean eval(String queryList, XDevice device) throws MediaQueryException
  {
    if (queryList == null || queryList.trim().length() == 0)
      return true;
    boolean result = false;
    for (String query : splitQueries(queryList))
      result |= evalQuery(query.trim(), device);
    return result;
  }

  /** Splits at the commas outside parentheses. */
  private static List<String> splitQueries(String list) throws MediaQueryException
  {
    List<String> queries = new ArrayList<>();
    int depth = 0, start = 0;
    for (int i = 0; i < list.length(); i++)
    {
      char c = list.charAt(i);
      if (c == '(')
        depth++;
      else if (c == ')' && --depth < 0)
        throw new MediaQueryException(MediaQueryException.SYNTAX_ERROR);
      else if (c == ',' && depth == 0)
      {
        queries.add(list.substring(start, i));
        start = i + 1;
      }
    }
    if (depth != 0)
      throw new MediaQueryException(MediaQueryException.SYNTAX_ERROR);
    queries.add(list.substring(start));
    return queries;
  }

  private boolean evalQuery(String query, XDevice device) throws MediaQueryException
  {
    if (query.length() == 0)
      throw new MediaQueryException(MediaQueryException.SYNTAX_ERROR);
    boolean negate = false;
    boolean matches = true;
    int pos = 0;
    if (query.charAt(0) != '(')
    {
      String[] words = query.split("\\s+", 3);
      int w = 0;
      String word = words[w].toLowerCase();
      if ("only".equals(word) || "not".equals(word))
      {
        negate = "not".equals(word);
        if (words.length < 2)
          throw new MediaQueryException(MediaQueryException.SYNTAX_ERROR);
        word = words[++w].toLowerCase();
      }
      String type = word;
      if (!MediaMetaData.getInstance().isSupportedMediaType(type))
        throw new MediaQueryException(MediaQueryException.SYNTAX_ERROR);
      matches = "all".equals(type) || device.isMediaType(type);
      int typeEnd = query.toLowerCase().indexOf(type) + type.length();
      pos = typeEnd;
      String rest = query.substring(pos).trim();
      if (rest.length() > 0)
      {
        if (!rest.toLowerCase().startsWith("and"))
          throw new MediaQueryException(MediaQueryException.SYNTAX_ERROR);
        query = rest.substring(3).trim();
        pos = 0;
      }
      else
        query = "";
    }
    // feature expressions joined by "and"
    String rest = query.trim();
    while (rest.length() > 0)
    {
      if (rest.charAt(0) != '(')
        throw new MediaQueryException(MediaQueryException.SYNTAX_ERROR);
      int close = rest.indexOf(')');
      if (close < 0)
        throw new MediaQueryException(MediaQueryException.SYNTAX_ERROR);
      matches &= evalExpression(rest.substring(1, close).trim(), device);
      rest = rest.substring(close + 1).trim();
      if (rest.length() > 0)
      {
        if (!rest.toLowerCase().startsWith("and"))
          throw new MediaQueryException(MediaQueryException.SYNTAX_ERROR);
        rest = rest.substring(3).trim();
        if (rest.length() == 0)
          throw new MediaQueryException(MediaQueryException.SYNTAX_ERROR);
      }
    }
    return negate ? !matches : matches;
  }

  private boolean evalExpression(String expr, XDevice device) throws MediaQueryException
  {
    int colon = expr.indexOf(':');
    String feature = (colon < 0 ? expr : expr.substring(0, colon)).trim().toLowerCase();
    if (feature.length() == 0)
      throw new MediaQueryException(MediaQueryException.SYNTAX_ERROR);
    FeatureQuery fq = new FeatureQuery(feature, null);
    if (colon >= 0)
    {
      StringTokenizer values = new StringTokenizer(expr.substring(colon + 1), ",");
      if (!values.hasMoreTokens())
        throw new MediaQueryException(MediaQueryException.SYNTAX_ERROR);
      while (values.hasMoreTokens())
        fq.addVal(values.nextToken().trim());
    }
    return fq.eval(device);
  }
}
