/*
 * Stand-in for the vendor's i18n CharacterValidationReader (oracle.i18n.text): a Reader that
 * passes characters through and rejects invalid ones: U+FFFD, which a decoder puts for bytes it
 * cannot convert, and surrogates that are not paired.
 */
package oracle.i18n.text;

import java.io.CharConversionException;
import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

public class CharacterValidationReader extends FilterReader
{
  // a high surrogate ended the last read
  private boolean pendingHigh;
  // number of characters read so far
  private long count;

  public CharacterValidationReader(Reader in)
  {
    super(in);
  }

  public int read() throws IOException
  {
    char[] c = new char[1];
    int n = read(c, 0, 1);
    return (n == -1) ? -1 : c[0];
  }

  public int read(char[] cbuf, int off, int len) throws IOException
  {
    int n = in.read(cbuf, off, len);
    if (n == -1)
    {
      if (pendingHigh)
        throw new CharConversionException("Unpaired surrogate at end of input");
      return n;
    }

    for (int i = off; i < off + n; i++, count++)
    {
      char c = cbuf[i];
      if (pendingHigh != Character.isLowSurrogate(c))
        throw new CharConversionException("Unpaired surrogate at character " + count);
      pendingHigh = Character.isHighSurrogate(c);
      if (c == '\uFFFD')
        throw new CharConversionException("Invalid or unmappable character at character " + count);
    }
    return n;
  }

  public long skip(long n) throws IOException
  {
    char[] buf = new char[(int)Math.min(Math.max(n, 0), 1024)];
    long skipped = 0;
    int k;
    while (skipped < n && (k = read(buf, 0, (int)Math.min(buf.length, n - skipped))) != -1)
      skipped += k;
    return skipped;
  }

  public boolean markSupported()
  {
    return false;
  }
}
