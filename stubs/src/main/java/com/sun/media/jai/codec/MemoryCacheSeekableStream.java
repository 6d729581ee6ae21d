// Stand-in for the JAI codec's memory-cached seekable stream
// (com.sun.media.jai.codec.MemoryCacheSeekableStream, not served): keeps the bytes read from the
// source in memory, reading the source only as far as asked. Closing drops the cache, not the source.
package com.sun.media.jai.codec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MemoryCacheSeekableStream extends SeekableStream
{
    private InputStream src;
    private final ByteArrayOutputStream cache = new ByteArrayOutputStream();
    private byte[] bytes = new byte[0];
    private long pos;
    private boolean atEnd;

    public MemoryCacheSeekableStream(InputStream src)
    {
        this.src = src;
    }

    // reads the source until the cache holds `upTo` bytes or the source ends
    private void fill(long upTo) throws IOException
    {
        if (src == null)
            throw new IOException("stream closed");
        byte[] b = new byte[8192];
        while (!atEnd && cache.size() < upTo)
        {
            int n = src.read(b);
            if (n < 0)
                atEnd = true;
            else
                cache.write(b, 0, n);
        }
        if (bytes.length != cache.size())
            bytes = cache.toByteArray();
    }

    public int read() throws IOException
    {
        fill(pos + 1);
        return pos < bytes.length ? bytes[(int)pos++] & 0xff : -1;
    }

    public int read(byte[] b, int off, int len) throws IOException
    {
        if (len == 0)
            return 0;
        fill(pos + len);
        if (pos >= bytes.length)
            return -1;
        int n = (int)Math.min(len, bytes.length - pos);
        System.arraycopy(bytes, (int)pos, b, off, n);
        pos += n;
        return n;
    }

    public void seek(long pos) throws IOException
    {
        if (pos < 0 || src == null)
            throw new IOException("bad seek to " + pos);
        this.pos = pos;
    }

    public void close()
    {
        src = null;
        bytes = new byte[0];
        cache.reset();
    }
}
