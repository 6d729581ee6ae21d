package oracle.security.xss;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 *  A <code>CharProcessorSet</code> is a an implementation of
 *  <code>ProcessorSet</code> for processing characters.  It
 *  is essentially a set of single characters.
 *
 */
public class CharProcessorSet implements ProcessorSet
{
  /**
   * Plain array of members with no ordering or de-duplication. Lookups scan it linearly.
   */
  protected char[] cset;

  /**
   * Returns a CharProcessorSet object initialized with the specified char list.
   */
  public CharProcessorSet( char[] c )
  {
    // Null is rejected. An empty array gives a set with no members.
    if (c == null)
      throw new IllegalArgumentException();

    init(c);
    }

  /**
   * Returns a CharProcessorSet object initialized with the specified string.
   */
  public CharProcessorSet( String s )
  {
    if (s == null)
      throw new IllegalArgumentException();

    init(s.toCharArray());
  }

  protected void init(char[] c)
  {
    this.cset = new char[c.length];
    // Copies the input, so the caller's array can change without affecting the set.
    System.arraycopy(c, 0, this.cset, 0, c.length);
  }

  /**
   * Returns a character array with the characters in this CharProcessorSet
   */
  public char[] toCharArray()
  {
    int size = this.cset.length;
    char[] c = new char[size];
    System.arraycopy(this.cset, 0, c, 0, size);

    return c;
  }

  /**
   * Returns <code>true</code> if the specified character is a
   * member of this set, <code>false</code> otherwise.
   *
   * @param c the character to be tested for membership in this set
   * @return <code>true</code> if the specified character
   * <code>c</code> is a member of this set; <code>false</code>
   * otherwise.
   */
  public boolean inProcessorSet(char c)
  {
    for (int i = 0, size = this.cset.length; i < size; i++)
    {
      if (c == this.cset[i])
        {
        return true;
        }
    }

    return false;
  }

  /**
   * Returns <code>true</code> if this set contains the specified
   * token, <code>false</code> otherwise.
   *
   * @param str the token to be tested for membership in this set
   * @return <code>true</code> if the specified token
   * <code>str</code> is a member of this set; <code>false</code>
   * otherwise.
   */
  public boolean inProcessorSet(String str)
  {
    // Multi-character and empty strings are never members. A null str throws NullPointerException.
    if (str.length() == 1)
    {
      return inProcessorSet(str.charAt(0));
    }
    else
    {
      return false;
    }
  }

  /**
   * Returns true if the character sets are equal, false otherwise.
   */
  public boolean equals(Object obj)
  {
    if (obj instanceof CharProcessorSet)
    {
      // Sets of different sizes are unequal. Otherwise each of this set's characters must occur
      // somewhere in the other, in any order.
      if (this.cset.length != ((CharProcessorSet)obj).cset.length)
        return false;

      int matchCount = 0;
      for (int i = 0; i < this.cset.length; i++)
      {
        boolean match = false;
        for (int j = 0; j < ((CharProcessorSet)obj).cset.length; j++)
        {
          if (cset[i] == ((CharProcessorSet)obj).cset[j] )
          {
            match = true;
            break;
          }
        }

        if (!match)
        {
        return false;
        }
      }

        return true;
    }

    return false;
  }

  public String toString()
  {
    StringBuffer b = new StringBuffer("[CharProcSet: {");
    for (int i = 0; i < cset.length; i++)
    {
      b.append(cset[i]);
      if (i != cset.length - 1)
        b.append(',');
    }

    b.append("} ]");

    return b.toString();
  }

  /**
   * Returns an Enumeration over the characters of this set.
   *
   * @return an Enumeration over the characters of this set.
   */
  public Enumeration elements()
  {
    // The enumeration reads the internal array directly, not a copy.
    return new CharArrEnum(this.cset);
  }

  /**
   * Walks the array once from index 0, with no reset.
   */
  class CharArrEnum implements Enumeration
  {
    private char[] cset;
    int index = 0;

    CharArrEnum(char[] cset)
    {
      if (cset == null)
        throw new IllegalArgumentException();

      this.cset = cset;
    }

    public boolean hasMoreElements()
    {
      if (index < cset.length)
        {
        return true;
        }
      else
        {
        return false;
        }
    }

    public Object nextElement()
    {
      if (index < cset.length)
        {
        // Boxes each character and advances only when one remains. Past the end, it throws
        // NoSuchElementException.
        return new Character(cset[index++]);
        }
      else
        throw new NoSuchElementException();
    }
  }

}
