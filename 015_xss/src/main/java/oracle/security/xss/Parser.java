package oracle.security.xss;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Incremental HTML tag parser that collects the unwanted ("bad") tags of
 * the text it is fed.
 * <br><br>
 * Text may be fed in pieces of any size, down to one character per call
 * to <code>parse</code>: a tag split over several calls is kept until it is
 * complete. <code>flush</code> ends the input; a tag still open then is
 * taken as it stands.
 * <br><br>
 * A tag is a '&lt;' followed by a letter (start tag) or by '/' and a letter
 * (end tag), up to the next '&gt;' outside a quoted attribute value.
 * Comments (&lt;!-- --&gt;), declarations (&lt;!...&gt;) and processing
 * instructions (&lt;?...&gt;) are not tags; a '&lt;' followed by anything
 * else is text. A tag is bad when its name is in the parser's set of
 * unwanted tags, matched regardless of case: by default the tags that run
 * script or embed active content (<code>DEFAULT_BAD_TAGS</code>).
 * <br><br>
 * Each bad tag, start or end tag, is reported as a <code>TagInfo</code>
 * with its name as written, the position of its '&lt;' among all characters
 * parsed, its attributes (names in lower case, values without quotes, an
 * attribute without value maps to "") and its raw text. With
 * 'firstTagOnly' only the first bad tag is reported.
 *
 * @see TagInfo
 * @see HTMLTagSpotter
 * @see StringHTMLTagSpotter
 */
public class Parser
{
  /**
   * Tags that are unwanted by default, separated by spaces.
   */
  public static final String DEFAULT_BAD_TAGS =
    "script iframe frame frameset object embed applet";

  // parser states
  private static final int TEXT    = 0;  // outside any tag
  private static final int OPEN    = 1;  // after '<' or '</'
  private static final int BANG    = 2;  // after '<!', maybe a comment
  private static final int COMMENT = 3;  // inside <!-- -->
  private static final int DECL    = 4;  // inside <!...> or <?...>
  private static final int TAG     = 5;  // inside a tag

  private ProcessorSet badTagSet;
  private boolean firstTagOnly;
  private Vector badTags = new Vector();

  private int state = TEXT;
  // number of characters parsed so far
  private int position;
  // text of the tag being read and the position of its '<'
  private StringBuffer tag = new StringBuffer();
  private int tagPosition;
  // quote character of the attribute value being read, 0 outside values
  private char quote;
  // last character of the tag that is no white space
  private char lastNonSpace;
  // number of '-' just seen inside a comment
  private int dashes;

  /**
   * Creates a parser that reports the tags of <code>DEFAULT_BAD_TAGS</code>.
   */
  public Parser()
  {
    this.badTagSet = new HTMLTagProcessorSet(DEFAULT_BAD_TAGS);
  }

  /**
   * Sets whether only the first bad tag is reported.
   */
  public void setFirstTagOnly(boolean firstTagOnly)
  {
    this.firstTagOnly = firstTagOnly;
  }

  /**
   * Returns the bad tags found so far, as <code>TagInfo</code>s in the
   * order of the input.
   */
  public Vector getBadTags()
  {
    return badTags;
  }

  /**
   * Parses the next piece of the input.
   *
   * @param buf the characters
   * @param offset index of the first character to parse
   * @param length number of characters to parse
   */
  public synchronized void parse(char[] buf, int offset, int length)
  {
    for (int i = offset; i < offset + length; i++, position++)
    {
      char c = buf[i];

      switch (state)
      {
        case TEXT:
          if (c == '<')
            startTag();
          break;

        case OPEN:
          if (c == '/' && tag.length() == 1)
          {
            tag.append(c);
          }
          else if (Character.isLetter(c))
          {
            tag.append(c);
            lastNonSpace = c;
            quote = 0;
            state = TAG;
          }
          else if (c == '!' && tag.length() == 1)
          {
            tag.append(c);
            state = BANG;
          }
          else if (c == '?' && tag.length() == 1)
            state = DECL;
          else if (c == '<')
            startTag();
          else
            state = TEXT;
          break;

        case BANG:
          if (c == '-' && tag.length() < 4)
          {
            tag.append(c);
            if (tag.length() == 4)
            {
              dashes = 0;
              state = COMMENT;
            }
          }
          else
            state = (c == '>') ? TEXT : DECL;
          break;

        case COMMENT:
          if (c == '>' && dashes >= 2)
            state = TEXT;
          dashes = (c == '-') ? dashes + 1 : 0;
          break;

        case DECL:
          if (c == '>')
            state = TEXT;
          break;

        case TAG:
          tag.append(c);
          if (quote != 0)
          {
            if (c == quote)
              quote = 0;
          }
          else if (c == '>')
          {
            endTag();
          }
          else if ((c == '"' || c == '\'') && lastNonSpace == '=')
          {
            quote = c;
          }
          if (!isWhiteSpace(c))
            lastNonSpace = c;
          break;
      }
    }
  }

  /**
   * Ends the input: a tag still open is taken as it stands.
   */
  public synchronized void flush()
  {
    if (state == TAG)
      endTag();

    state = TEXT;
  }

  private void startTag()
  {
    tag.setLength(0);
    tag.append('<');
    tagPosition = position;
    state = OPEN;
  }

  /**
   * Reports the tag just read if it is bad.
   */
  private void endTag()
  {
    state = TEXT;

    if (firstTagOnly && !badTags.isEmpty())
      return;

    String text = tag.toString();
    boolean isEnd = text.charAt(1) == '/';
    int start = isEnd ? 2 : 1;
    int end = start;
    int len = text.length();

    while (end < len && !isWhiteSpace(text.charAt(end))
           && text.charAt(end) != '/' && text.charAt(end) != '>')
      end++;

    String name = text.substring(start, end);
    if (!badTagSet.inProcessorSet(name))
      return;

    TagInfo info = new TagInfo(name, tagPosition, readAttributes(text, end), text);
    if (isEnd)
      info.setEndTag();
    badTags.addElement(info);
  }

  /**
   * Reads the attributes of a tag text, from the end of its name on.
   */
  private Hashtable readAttributes(String text, int i)
  {
    Hashtable attributes = new Hashtable();
    int len = text.length();

    while (i < len)
    {
      char c = text.charAt(i);
      if (isWhiteSpace(c) || c == '/')
      {
        i++;
        continue;
      }
      if (c == '>')
        break;

      int nameStart = i;
      while (i < len && !isWhiteSpace(text.charAt(i)) && text.charAt(i) != '='
             && text.charAt(i) != '>' && text.charAt(i) != '/')
        i++;
      String name = text.substring(nameStart, i).toLowerCase();
      if (name.length() == 0)
      {
        // a '=' without a name
        i++;
        continue;
      }

      int j = i;
      while (j < len && isWhiteSpace(text.charAt(j)))
        j++;

      String value = "";
      if (j < len && text.charAt(j) == '=')
      {
        j++;
        while (j < len && isWhiteSpace(text.charAt(j)))
          j++;

        if (j < len && (text.charAt(j) == '"' || text.charAt(j) == '\''))
        {
          char q = text.charAt(j);
          int close = text.indexOf(q, j + 1);
          if (close < 0)
            close = len;
          value = text.substring(j + 1, close);
          j = close + 1;
        }
        else
        {
          int valueStart = j;
          while (j < len && !isWhiteSpace(text.charAt(j)) && text.charAt(j) != '>')
            j++;
          value = text.substring(valueStart, j);
        }
        i = j;
      }

      // the first of two attributes of the same name counts
      if (!attributes.containsKey(name))
        attributes.put(name, value);
    }

    return attributes;
  }

  /**
   * Space, CR, LF, tab and form feed.
   */
  private static boolean isWhiteSpace(char c)
  {
    return c == ' ' || c == '\r' || c == '\n' || c == '\t' || c == '\f';
  }
}
