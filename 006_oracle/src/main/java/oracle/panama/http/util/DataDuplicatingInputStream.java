/*
 * Wraps a stream and copies each byte a read call returns into an in-memory buffer, so getBuffer
 * shows everything consumed so far, in order. Skip, available, mark and reset go straight to the
 * wrapped stream.
 */
package oracle.panama.http.util;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DataDuplicatingInputStream
  extends FilterInputStream
{
  private ByteArrayOutputStream buffer;
  private boolean closed;
  
  public DataDuplicatingInputStream(InputStream in)
  {
    super(in);
    buffer = new ByteArrayOutputStream();
  }
  
  public ByteArrayOutputStream getBuffer()
  {
    return buffer;
  }
  
  public int read()
    throws IOException
  {
    int b = in.read();
    if (b > -1) {
      buffer.write(b);
    }
    return b;
  }
  
  public int read(byte[] b)
    throws IOException
  {
    return read(b, 0, b.length);
  }
  
  public int read(byte[] b, int off, int len)
    throws IOException
  {
    int rv = in.read(b, off, len);
    if (rv > -1) {
      // Only the rv bytes actually read are copied, starting at off; at end of stream nothing is
      // written.
      buffer.write(b, off, rv);
    }
    return rv;
  }
  
  public long skip(long n)
    throws IOException
  {
    // Skipped bytes bypass the copy.
    return in.skip(n);
  }
  
  public int available()
    throws IOException
  {
    return in.available();
  }
  
  public synchronized void close()
    throws IOException
  {
    if (!closed)
    {
      try
      {
        buffer.flush();
        buffer.close();
      }
      catch (IOException ignore) {}
      in.close();
      closed = true;
    }
  }
  
  public synchronized void mark(int readlimit)
  {
    in.mark(readlimit);
  }
  
  public synchronized void reset()
    throws IOException
  {
    // Bytes read again after a reset are appended to the buffer a second time.
    in.reset();
  }
  
  public boolean markSupported()
  {
    return in.markSupported();
  }
}
