/*
 * Stand-in for the vendor's i18n DualInputStreamBuilder (oracle.i18n.util): splits one input
 * stream into two that each give all of its bytes. Each side reads at its own pace; the bytes
 * one side has read ahead are kept until the other has read them too.
 */
package oracle.i18n.util;

import java.io.IOException;
import java.io.InputStream;

public class DualInputStreamBuilder
{
  private final InputStream in;
  // bytes read from in that a side still needs; buf[0] is byte number base of the input
  private byte[] buf = new byte[8192];
  private long base;
  private int count;
  private boolean eof;

  private final Side first = new Side();
  private final Side second = new Side();

  public DualInputStreamBuilder(InputStream in)
  {
    this.in = in;
  }

  public InputStream getFirstInputStream()
  {
    return first;
  }

  public InputStream getSecondInputStream()
  {
    return second;
  }

  /**
   * Reads more of the input into the buffer; false at its end.
   */
  private boolean fill() throws IOException
  {
    if (eof)
      return false;

    // drop what both sides have read
    long keep = Math.min(first.keep(), second.keep());
    int drop = (int)Math.min(keep - base, count);
    if (drop > 0)
    {
      System.arraycopy(buf, drop, buf, 0, count - drop);
      count -= drop;
      base += drop;
    }
    if (count == buf.length)
    {
      byte[] b = new byte[buf.length * 2];
      System.arraycopy(buf, 0, b, 0, count);
      buf = b;
    }

    int n = in.read(buf, count, buf.length - count);
    if (n == -1)
    {
      eof = true;
      return false;
    }
    count += n;
    return true;
  }

  private class Side extends InputStream
  {
    private long pos;
    private boolean closed;

    long keep()
    {
      return closed ? Long.MAX_VALUE : pos;
    }

    public int read() throws IOException
    {
      byte[] b = new byte[1];
      int n = read(b, 0, 1);
      return (n == -1) ? -1 : (b[0] & 0xFF);
    }

    public int read(byte[] b, int off, int len) throws IOException
    {
      synchronized (DualInputStreamBuilder.this)
      {
        if (closed)
          throw new IOException("Stream closed");
        if (len == 0)
          return 0;

        while (pos == base + count)
        {
          if (!fill())
            return -1;
        }

        int n = (int)Math.min(len, base + count - pos);
        System.arraycopy(buf, (int)(pos - base), b, off, n);
        pos += n;
        return n;
      }
    }

    public int available() throws IOException
    {
      synchronized (DualInputStreamBuilder.this)
      {
        if (closed)
          return 0;
        return (int)(base + count - pos) + (eof ? 0 : in.available());
      }
    }

    /**
     * Closes this side only; the input is closed by its owner.
     */
    public void close()
    {
      synchronized (DualInputStreamBuilder.this)
      {
        closed = true;
      }
    }
  }
}
