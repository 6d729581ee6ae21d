/*
 * Scans a whole string for tags with a Parser. parse() feeds all the chars in one call and then
 * flushes, so getBadTags should be read after parse().
 */
package oracle.security.xss;

import java.util.Vector;

public class StringHTMLTagSpotter
{
  Parser _parser;
  String _str;
  boolean _firstTagOnly;

  public StringHTMLTagSpotter(String str)
  {
    _str = str;

    init();
  }

  public StringHTMLTagSpotter(String str, boolean firstTagOnly)
  {
    _str = str;
    _firstTagOnly = firstTagOnly;

    init();
  }

  public StringHTMLTagSpotter(String str, Parser parser)
  {
    _str = str;
    _parser = parser;

    init();
  }

  private void init()
  {
    // A caller's Parser is kept as it is; firstTagOnly is applied only to a new one.
    if (_parser == null)
    {
      _parser = new Parser();
      _parser.setFirstTagOnly(_firstTagOnly);
    }
  }

  public Vector getBadTags() { return _parser.getBadTags(); }

  public void parse()
  {
    char cbuff[] = _str.toCharArray();
    _parser.parse(cbuff, 0, cbuff.length);
    _parser.flush();
  }
}
