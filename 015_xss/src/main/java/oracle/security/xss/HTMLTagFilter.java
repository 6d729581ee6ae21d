package oracle.security.xss;

/**
 * HTMLTagFilter is an HTML tag filter that uses backing data set or a delegate implementing
 * TagProcessor interface to determine whether a tag has to be processed or filtered out.
 * 
 */
public class HTMLTagFilter extends AbstractProcessor
{
  /**
   * The initial size of the tag holder buffer
   */
  private static final int INIT_TAGBUF_SZ = 256;
  private CSSDebugWriter dbg;

  private char[] tag;
  private int tag_sz = INIT_TAGBUF_SZ;
  private int tag_idx;
  private int tagname_idx;

  /**
   * Creates an instance of HTMLTagFilter.
   */
  public HTMLTagFilter(HTMLTagProcessorSet pSet, Processor delg, boolean rawTags,
      boolean filterTags)
  {
    super(pSet, delg, rawTags, filterTags);
    tag = new char[tag_sz];
    tag_idx = -1;
    tagname_idx = -1;
  }

  /**
   * Copies the input into a size-char buffer, handling each tag that starts at '<', then writes
   * the result back at offset. Returns the written length, 0 when nothing was written (buffer
   * untouched); when size ran out first, the output is cut at size.
   */
  public synchronized int process(char buffer[], int offset, int numOfChars, int size)
  {
    if (buffer == null || buffer.length == 0)
      throw new IllegalArgumentException();

    char[] newbuffer = new char[size];
    int newbuffer_idx = 0;
    char ch;
    boolean truncate = false;

    // TODO: Place borders around current tag and write buffer.append(. .) in
    // one shot.
    int orig_buffer_endidx = offset + numOfChars;
    String tgname;
    
    for (int i = offset; i < orig_buffer_endidx; i++)
    {
      ch = buffer[i];
      if (newbuffer_idx >= size)
      {
        truncate = true;
        break;
      }
      newbuffer[newbuffer_idx++] = ch;
      if (ch == '<')
      {
        readTag(buffer, i, orig_buffer_endidx - i);
        // Takes back the '<' just copied; the tag is then re-added whole, replaced or dropped.
        newbuffer_idx--;

        tgname = new String(tag, 0, tag_idx);
        // Tags for which isProcessText holds are not copied. With isPassThru, a non-null delegate
        // result takes their place, clipped to the room left.
        if (isProcessText(tgname))
        {
          if (this.isPassThru)
          {
            char[] tempbuf;
            String tagProcedResp = null;
            if ((tagProcedResp = delegatee.process(tgname)) != null)
            {
              int delgResLen = tagProcedResp.length();
              tempbuf = new char[Math.max(delgResLen, INIT_TAGBUF_SZ)];
              tagProcedResp.getChars(0, delgResLen, tempbuf, 0);
              int j = delgResLen;
              if (j + newbuffer_idx >= size)
                j = size - newbuffer_idx;

              for (int k = 0; k < j; k++)
                newbuffer[newbuffer_idx + k] = tempbuf[k];

              newbuffer_idx += j;
            }
          }
        }
        else
        {
          int tagCopyLen = tag_idx;
          if (tagCopyLen + newbuffer_idx > size)
          {
            tagCopyLen = size - newbuffer_idx;
            truncate = true;
          }
          System.arraycopy(tag, 0, newbuffer, newbuffer_idx, tagCopyLen);
          newbuffer_idx += tagCopyLen;
        }
        // Skips past the tag; with the loop's i++, the next char read is the one after it. For
        // "<b>" at i = 5, i becomes 7, then 8.
        i += tag_idx - 1;
      }
    }

    if (newbuffer_idx == 0)
    {
      return 0;
    }

    System.arraycopy(newbuffer, 0, buffer, offset, newbuffer_idx);

    return newbuffer_idx;
  }

  /**
   * readTag reads a tag into this filter's tag buffer.
   * 
   * @param buffer array of input chars
   * @param start beginning index in the array
   * @param len how many chars
   */
  private synchronized void readTag(char buffer[], int start, int len)
  {
    // tag will always be terminated by '>' - for well formed HTML
    tag_idx = 0;
    tagname_idx = -1;

    // grow the tag buffer if the remaining input does not fit
    if(len > tag_sz)
    {
      // re-allocate buffer
      tag_sz = (len <= (tag_sz * 2)) ? tag_sz * 2 : len;
      tag = new char[tag_sz];
    }
    char b;
    for (int i = start; i < start + len; i++)
    {
      b = buffer[i];
      tag[tag_idx++] = buffer[i];

      // check if end of tag
      if (b == '>')
      {
        if (tagname_idx == -1)
        {
          tagname_idx = tag_idx - 1;
        }
        // Stops at the first '>', which is counted in tag_idx; without one the tag runs to the end
        // of the input.
        return;
      }

      if (isWhiteSpace(b))
      {
        // tagname is terminated by end of string or space.
        tagname_idx = tag_idx - 1;
      }
    }
  }

  /**
   * Space, CR, LF and tab.
   */
  private final boolean isWhiteSpace(char b)
  {
    if (b != 32 && b != 13 && b != 10 && b != 9)
      return false;
    else
      return true;
  }
}
