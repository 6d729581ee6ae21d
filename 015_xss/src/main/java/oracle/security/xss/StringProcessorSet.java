package oracle.security.xss;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * An instance of the StringProcessorSet ProcessorSet implementation that is used to maintain a
 * set of strings, matched regardless of case.
 */
public class StringProcessorSet implements ProcessorSet
{
  protected CSSDebugWriter dbg = new CSSDebugWriter("StrProcSet");

  protected String pset[];

  /**
   * Creates a StringProcessorSet with passed in array.
   * 
   * @param arr the array containing this instance's processor set.
   */
  public StringProcessorSet(String[] arr)
  {
    // Null or empty arrays are rejected. The array is copied, so later changes by the caller do
    // not affect the set.
    if (arr == null || arr.length == 0)
      throw new IllegalArgumentException();

    int psz = arr.length;
    this.pset = new String[psz];
    System.arraycopy(arr, 0, pset, 0, psz);
  }

  /**
   * Creates a StringProcessorSet with passed in string with strings delineated by space.
   * 
   * @param tagSet the string token containing string separated by spaces.
   */
  public StringProcessorSet(String tagSet)
  {
    if (tagSet == null)
      throw new IllegalArgumentException();

    // Unlike the array constructor, this accepts a blank or empty string and gives an empty set.
    // Tokens are split on whitespace.
    StringTokenizer st = new StringTokenizer(tagSet);
    int psz = st.countTokens();
    pset = new String[psz];
    int i = 0;
    while (st.hasMoreTokens())
    {
      pset[i++] = st.nextToken();
    }
  }

  /**
   * Returns a copy, so callers cannot change the set through it.
   */
  public String[] getProcessorSetAsStringArray()
  {
    int psz = pset.length;
    String[] tagSet = new String[psz];
    System.arraycopy(pset, 0, tagSet, 0, psz);
    return tagSet;
  }

  /**
   * Linear, case-insensitive match; a null s is never found.
   */
  public boolean inProcessorSet(String s)
  {
    int psz = pset.length;
    for (int i = 0; i < psz; i++)
    {
      if (pset[i].equalsIgnoreCase(s))
        return true;
    }
    return false;
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer("StringProcessorSet: [ ");
    for (int i = 0; i < pset.length; i++)
    {
      sb.append(pset[i]);
      if ( i!=(pset.length-1))
        sb.append(",");
    }

    sb.append(" ]");
    return sb.toString();
  }

  /**
   * Anything other than a String is never a member.
   */
  public boolean inProcessorSet(Object arg0)
  {
    if (arg0 instanceof String)
      return this.inProcessorSet((String)arg0);
    return false;
  }

  /**
   * The enumeration reads pset directly, without a copy.
   */
  public Enumeration elements()
  {
    return new StringArrEnum( pset);
  }
  
  class StringArrEnum implements Enumeration
  {
    private String[] sset;
    int index = 0;
    
    StringArrEnum( String[] sarr)
    {
      if ( sarr== null)
        throw new IllegalArgumentException();

      this.sset = sarr;
    }
    
    public boolean hasMoreElements()
    {
      if ( index < sset.length )
        return true;
      
      return false;
    }
    
    public Object nextElement()
    {
      if ( index < sset.length )
        return sset[index++];
      
      throw new NoSuchElementException();
    }
  }
}
