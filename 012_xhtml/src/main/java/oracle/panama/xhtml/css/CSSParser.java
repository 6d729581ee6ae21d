package oracle.panama.xhtml.css;

import org.apache.batik.css.parser.CSSSACMediaList;
import org.apache.batik.css.parser.LexicalUnits;
import org.apache.batik.css.parser.Parser;
import org.apache.batik.css.parser.ScannerUtilities;

/**
 * The batik CSS parser for style sheets, with media queries in @media and @import rules. Loading
 * it also lets batik's scanner start a name with '_' (the _orcl-* properties), in every parser.
 */
public class CSSParser extends Parser
{
  /** batik's table of the characters that start a name, where '_' is added. */
  private static class NameStart extends ScannerUtilities
  {
    static
    {
      IDENTIFIER_START['_' / 32] |= 1 << ('_' % 32);
    }
  }

  static
  {
    new NameStart();
  }

  /**
   * Reads the media up to the rule's "{" or ";" as written: each comma-separated media query is
   * one medium.
   */
  protected CSSSACMediaList parseMediaList()
  {
    CSSSACMediaList media = new CSSSACMediaList();
    int begin = scanner.getStart();
    int depth = 0;
    while (true)
    {
      // The scanner's buffer keeps the text read since the parser's last token.
      current = scanner.next();
      if (current == LexicalUnits.LEFT_BRACE)
        depth++;
      else if (current == LexicalUnits.RIGHT_BRACE)
        depth--;
      else if ((current == LexicalUnits.COMMA && depth == 0) || current == LexicalUnits.LEFT_CURLY_BRACE
               || current == LexicalUnits.SEMI_COLON || current == LexicalUnits.EOF)
      {
        media.append(new String(scanner.getBuffer(), begin, scanner.getStart() - begin).trim());
        if (current != LexicalUnits.COMMA)
          return media;
        begin = scanner.getStart() + 1;
      }
    }
  }
}
