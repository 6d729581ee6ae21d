package oracle.security.xss;

/**
 * HTMLLatin1CharProcessorSet represents a set of chars that could potentially be used in script
 * injection attacks. A user can specify a custom set or use the default processor set that contains
 * most of the punctuation characters.
 */
public class HTMLLatin1CharProcessorSet extends CharProcessorSet
{
  /** Default set of 9 chars. (<, >, ", ', %, ), (, & and ;. ) * */
  public static final char[] defaultChars =
  { 60, 62, 34, 39, 37, 59, 41, 40, 38 };

  public static final HTMLLatin1CharProcessorSet defaultSet = new HTMLLatin1CharProcessorSet(
      defaultChars);

  public static final int LATIN1_SZ = 256;

  private boolean[] bset;
  
  public HTMLLatin1CharProcessorSet()
  {
    this(defaultChars);
  }
  
  /**
   * Any char of 256 or more throws IllegalArgumentException, so bset can be indexed directly by
   * char code.
   */
  public HTMLLatin1CharProcessorSet(char[] arr)
  {
    super(arr);
    for (int i=0;i<arr.length;i++)
      if (arr[i] >= LATIN1_SZ)
        throw new IllegalArgumentException();
    
    bset = new boolean[LATIN1_SZ];
    
    for (int i=0;i<arr.length;i++)
    {
      bset[arr[i]] = true;
    }
  }
  
  /**
   * Chars outside Latin-1 are never members.
   */
  public boolean inProcessorSet(char c)
  {
    if (c >= LATIN1_SZ)
      return false;
    
    return bset[c];
  }
}
