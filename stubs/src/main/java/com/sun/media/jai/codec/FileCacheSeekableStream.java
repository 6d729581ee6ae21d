// Stand-in for the JAI codec's file-cached seekable stream
// (com.sun.media.jai.codec.FileCacheSeekableStream, not served): keeps the bytes read from the
// source in a temporary file, reading the source only as far as asked. Closing deletes the file,
// not the source.
package com.sun.media.jai.codec;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class FileCacheSeekableStream extends SeekableStream
{
    private InputStream src;
    private final File file;
    private final RandomAccessFile cache;
    private long length;
    private long pos;
    private boolean atEnd;

    public FileCacheSeekableStream(InputStream src) throws IOException
    {
        this.src = src;
        file = File.createTempFile("jai-cache", ".tmp");
        file.deleteOnExit();
        cache = new RandomAccessFile(file, "rw");
    }

    // reads the source until the file holds `upTo` bytes or the source ends
    private void fill(long upTo) throws IOException
    {
        if (src == null)
            throw new IOException("stream closed");
        byte[] b = new byte[8192];
        while (!atEnd && length < upTo)
        {
            int n = src.read(b);
            if (n < 0)
                atEnd = true;
            else
            {
                cache.seek(length);
                cache.write(b, 0, n);
                length += n;
            }
        }
    }

    public int read() throws IOException
    {
        byte[] b = new byte[1];
        return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
    }

    public int read(byte[] b, int off, int len) throws IOException
    {
        if (len == 0)
            return 0;
        fill(pos + len);
        if (pos >= length)
            return -1;
        int n = (int)Math.min(len, length - pos);
        cache.seek(pos);
        cache.readFully(b, off, n);
        pos += n;
        return n;
    }

    public void seek(long pos) throws IOException
    {
        if (pos < 0 || src == null)
            throw new IOException("bad seek to " + pos);
        this.pos = pos;
    }

    public void close() throws IOException
    {
        if (src == null)
            return;
        src = null;
        cache.close();
        file.delete();
    }
}
