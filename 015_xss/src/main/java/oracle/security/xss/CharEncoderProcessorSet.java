/*
 * Pairs each character of a CharProcessorSet with the encoding string at the same index. A
 * CharEncoder tests membership through the parent's character array and then replaces a matching
 * character with the result of getEncoding.
 */
package oracle.security.xss;

import java.util.Objects;

public class CharEncoderProcessorSet extends CharProcessorSet
{
  protected String[] encodings;

  public CharEncoderProcessorSet( char[] chars, String[] encodings )
  {
    super(chars);

    // The parent constructor has already copied chars and rejected null. This check requires one
    // encoding per character, so three chars need three strings.
    if (chars==null || encodings==null || chars.length!=encodings.length )
    {
      throw new IllegalArgumentException();
    }

    init( encodings );
  }

  private void init( String[] e )
  {
    int size = e.length;
    this.encodings = new String[size];
    // Copying the array keeps later writes to the caller's array from changing the mapping.
    System.arraycopy( e, 0, this.encodings, 0, size );
  }

  /**
   * Returns a copy of the characters encodings
   */
  public String[] getEncodings()
  {
    int size = encodings.length;
    String[] e = new String[size];
    System.arraycopy( this.encodings, 0, e, 0, size);
    return e;
  }

  /**
   * A linear scan returns the encoding at the first matching index. With duplicate chars the
   * earlier pair wins, and a character outside the set gives null.
   */
  public String getEncoding( char c )
  {
    int size = this.cset.length;
    for (int i = 0; i < this.cset.length; i++)
    {
      if (c == this.cset[i] )
      {
        return this.encodings[i];
      }
    }

    return null;
  }

  /**
   * Returns true if the encodings are equal, false otherwise
   */
  public boolean equals(Object obj)
  {
    if (obj instanceof CharEncoderProcessorSet)
    {
      CharEncoderProcessorSet castObj = (CharEncoderProcessorSet)obj;

      if (this.cset.length != castObj.cset.length) return false;

      int matchCount = 0;
      // Each pair of this set must appear somewhere in the other set, in any order, so {a->x,
      // b->y} equals {b->y, a->x}. Objects.equals lets two null encodings match.
      for (int i = 0; i < this.cset.length; i++)
      {
        boolean match = false;
        for (int j = 0; j < castObj.cset.length; j++)
        {
          if (this.cset[i] == castObj.cset[j] && Objects.equals(this.encodings[i], castObj.encodings[j]) )
          {
            match = true;
            break;
          }
        }

        if (!match) return false;
      }

      return true;
    }

    return false;
  }

  public String toString()
  {
    StringBuffer b = new StringBuffer("[CharEncProcSet: cset={");
    for (int i = 0; i < this.cset.length; i++)
    {
      b.append(this.cset[i]);
      if (i != this.cset.length - 1)
        b.append(',');
    }

    b.append("}, {");
    for (int i = 0; i < this.encodings.length; i++)
    {
      b.append(this.encodings[i]);
      if (i != this.encodings.length - 1)
        b.append(',');
    }

    b.append("}");

    return b.toString();
  }
}
