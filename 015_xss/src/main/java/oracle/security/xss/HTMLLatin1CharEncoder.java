package oracle.security.xss;

/**
 * Replaces each char of the processor set with "&#<decimal code>;".
 */
public class HTMLLatin1CharEncoder extends AbstractProcessor {

  private CSSDebugWriter dbg;

  private final static String prefix = "&#";
  private final static String suffix = ";";
  private boolean[] bset;
  private char[][] numericchars;

  /**
   * Creates a default instance of HTMLLatin1CharEncoder with default processor set as defined by
   * HTMLLatin1CharProcessorSet.defaultSet, with convert flag set as TRUE and filterTags flag set as
   * FALSE.
   */
  public HTMLLatin1CharEncoder()
  {
    this(HTMLLatin1CharProcessorSet.defaultSet, null, false);
  }

  /**
   * Creates an instance of HTMLLatin1CharEncoder.
   * 
   * @param pSet set of chars that needs to be converted to equivalent escape sequence.
   * @param delg the Processor instance to which processing is delegated.
   * @param filterTags flag for filtering tags.
   */
  public HTMLLatin1CharEncoder(HTMLLatin1CharProcessorSet pSet, Processor delg,
      boolean filterTags)
  {
    super(pSet, delg, true, filterTags);
    
    char[] parr = pSet.toCharArray();
    int psz = parr.length;

    // Both tables are indexed by char code. HTMLLatin1CharProcessorSet rejects chars of 256 or
    // more, so every code in the set fits.
    bset = new boolean[HTMLLatin1CharProcessorSet.LATIN1_SZ];
    numericchars = new char[HTMLLatin1CharProcessorSet.LATIN1_SZ][];

    // build the "&#<code>;" escape sequence for every char in the set
    for (int i = 0; i < psz; i++)
    {

      bset[(int) parr[i]] = true;

      String num = String.valueOf((int) parr[i]);
      int numsz = num.length();

      // Room for '&', '#', the decimal digits and ';': '<' (60) gives "&#60;", which is 2 digits +
      // 3 = 5 chars.
      numericchars[(int) parr[i]] = new char[numsz + 3];
      numericchars[(int) parr[i]][0] = '&';
      numericchars[(int) parr[i]][1] = '#';

      int j=0;
      for (;j<numsz;j++)
      {
        numericchars[(int) parr[i]][j + 2] = num.charAt(j);
      }
      numericchars[(int) parr[i]][j + 2] = ';';
    }
  }

  public synchronized String process(StringBuffer sb)
  {
    char[] chars = new char[sb.length()];
    sb.getChars(0, sb.length(), chars, 0);
    return this.process(chars, 0, chars.length);
  }

  /**
   * Returns source itself when nothing needs escaping. The buffer is made on the first match with
   * 10% extra room, so 100 chars give a capacity of 110.
   */
  public synchronized String process(String source)
  {
    StringBuffer buffer = null;
    int numOfChars = source.length();
    char[] chars = new char[numOfChars];

    source.getChars(0, numOfChars, chars, 0);

    int copyStart = 0;

    char b;

    // TODO: Determine running time of indexOf vs. iteration over array of
    // memory allocated for lookup table ( 0 to 255) per call.
    for (int i=0 ; i<numOfChars ; i++)
    {
      b = chars[i];
      // Chars of 256 or more skip the lookup and pass through unchanged.
      if (b < HTMLLatin1CharProcessorSet.LATIN1_SZ && bset[b])
      {
        if (buffer == null)
          buffer = new StringBuffer((int)(numOfChars*1.1));
        buffer.append(chars, copyStart, i-copyStart);

        buffer.append(numericchars[b]);

        copyStart = i + 1;
      }
    }

    if (buffer == null)
      return source;
    else
    {
      buffer.append(chars, copyStart, numOfChars-copyStart);
      return buffer.toString();
    }
  }

  /**
   * Returns the encoded data of the buffer from <code>offset</code>, as
   * <code>process(String)</code> does; the buffer is left unchanged.
   */
  public synchronized String process(char[] chars, int offset, int numOfChars)
  {
    return this.process(new String(chars, offset, numOfChars));
  }

  public synchronized int process(char[] chars, int srcoffset, int numOfChars,
      int size)
  {
    StringBuffer buffer = null;
    int copyStart = srcoffset;
    char b;

    // TODO: Determine running time of indexOf vs. iteration over array of
    // memory allocated for lookup table ( 0 to 255) per call.
    for (int i=srcoffset ; i<srcoffset + numOfChars; i++)
    {
      b = chars[i];
      if (b < HTMLLatin1CharProcessorSet.LATIN1_SZ && bset[b])
      {
        if (buffer == null)
          buffer = new StringBuffer((int)(numOfChars * 1.1));

        buffer.append(chars, copyStart, i - copyStart);
        buffer.append(numericchars[b]);

        copyStart = i + 1;
      }
    }

    int retval;
    
    if (buffer == null)
      retval = (numOfChars < size ? numOfChars : size);
    else
    {
      buffer.append(chars, copyStart, srcoffset + numOfChars - copyStart);

      // overflow check
      retval = (buffer.length() < size ? buffer.length() : size);
      // Output beyond size is dropped, which can split an "&#..;" sequence. chars must have room
      // for srcoffset + retval entries.
      buffer.getChars(0, retval, chars, srcoffset);
    }
    
    return retval;
  }
}
