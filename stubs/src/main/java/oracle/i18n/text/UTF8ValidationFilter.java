/*
 * Stand-in for the vendor's i18n UTF8ValidationFilter (oracle.i18n.text): passes the bytes
 * through and throws UTFDataFormatException at the first byte that is not well-formed UTF-8
 * (bad lead or continuation byte, overlong form, surrogate, above U+10FFFF, or a sequence cut
 * off by the end of input).
 */
package oracle.i18n.text;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;

public class UTF8ValidationFilter extends FilterInputStream
{
  // continuation bytes still expected, and the range the next one must be in
  private int need;
  private int low = 0x80;
  private int high = 0xBF;
  // number of bytes read so far
  private long count;

  public UTF8ValidationFilter(InputStream in)
  {
    super(in);
  }

  public int read() throws IOException
  {
    int b = in.read();
    if (b == -1)
      end();
    else
      check(b);
    return b;
  }

  public int read(byte[] b, int off, int len) throws IOException
  {
    int n = in.read(b, off, len);
    if (n == -1)
      end();
    for (int i = off; i < off + n; i++)
      check(b[i] & 0xFF);
    return n;
  }

  public long skip(long n) throws IOException
  {
    byte[] buf = new byte[(int)Math.min(Math.max(n, 0), 1024)];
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

  private void end() throws UTFDataFormatException
  {
    if (need > 0)
      throw new UTFDataFormatException("Incomplete UTF-8 sequence at end of input");
  }

  private void check(int b) throws UTFDataFormatException
  {
    if (need > 0)
    {
      if (b < low || b > high)
        fail(b);
      need--;
      low = 0x80;
      high = 0xBF;
    }
    else if (b >= 0x80)
    {
      if (b >= 0xC2 && b <= 0xDF)
        need = 1;
      else if (b >= 0xE0 && b <= 0xEF)
      {
        need = 2;
        if (b == 0xE0)
          low = 0xA0;
        else if (b == 0xED)
          high = 0x9F;
      }
      else if (b >= 0xF0 && b <= 0xF4)
      {
        need = 3;
        if (b == 0xF0)
          low = 0x90;
        else if (b == 0xF4)
          high = 0x8F;
      }
      else
        fail(b);
    }
    count++;
  }

  private void fail(int b) throws UTFDataFormatException
  {
    throw new UTFDataFormatException("Invalid UTF-8 byte 0x" + Integer.toHexString(b) + " at byte " + count);
  }
}
