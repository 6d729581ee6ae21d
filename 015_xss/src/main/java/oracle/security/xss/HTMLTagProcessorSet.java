package oracle.security.xss;

/**
 * An instance of the HTMLTagProcessorSet ProcessorSet implementation that is used to maintain a
 * set of HTML tag names, matched regardless of case.
 */
public class HTMLTagProcessorSet extends StringProcessorSet
{
  private CSSDebugWriter dbg = new CSSDebugWriter("HTagProcSet");

  /**
   * Creates a HTMLTagProcessorSet with passed in array.
   * 
   * @param arr the array containing HTML tag names.
   */
  public HTMLTagProcessorSet(String[] arr) {
    super(arr);
  }

  /**
   * Creates a HTMLTagProcessorSet with tags passed in a string and separated by spaces.
   * 
   * @param tagSet the string containing tags separated by spaces.
   */
  public HTMLTagProcessorSet(String tagSet) {
    super(tagSet);
  }

  /**
   * Accepts a bare name or raw tag text. Text starting with '<' or '</' is cut down to the name
   * before the first whitespace or '>', so "</Script >" matches "script". An empty tagName throws
   * ArrayIndexOutOfBoundsException.
   */
  public boolean inProcessorSet(String tagName)
  {
    int tlen = 0;
    int chidx = 0;
    String tagToCheck = tagName;
    char chArr[] = tagName.toCharArray();
    int l = 0;
    int arrlen = chArr.length;
    if (chArr[0] == '<')
    {
      if (chArr.length > 1 && chArr[1] == '/')
      {
        l = 2;
      }
      else
        l = 1;
      for (int j = l; j < chArr.length; j++)
      {
        if (chArr[j] == ' ' || chArr[j] == '\n' || chArr[j] == '\r' || chArr[j] == '\t'
            || chArr[j] == '>')
        {
          arrlen = j - l;
          break;
        }
      }
      // extract chars until > or sp or \n or \t
      tagToCheck = new String(chArr, l, Math.min(arrlen, chArr.length - l));

    }
    int psz = pset.length;
    for (int i = 0; i < psz; i++)
    {
      if (pset[i].equalsIgnoreCase(tagToCheck))
        return true;
    }
    return false;
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer("HTMLTagProcessorSet: [ ");
    for (int i = 0; i < pset.length; i++)
    {
      sb.append(pset[i]);
      if ( i!=(pset.length-1))
        sb.append(",");
    }

    sb.append(" ]");
    return sb.toString();
  }
}
