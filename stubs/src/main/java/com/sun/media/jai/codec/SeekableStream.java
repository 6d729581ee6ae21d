// Stand-in for the JAI codec's seekable stream (com.sun.media.jai.codec.SeekableStream, not served):
// an input stream that can go back to any position already read, so that an image decoder may
// read a header twice.
package com.sun.media.jai.codec;

import java.io.IOException;
import java.io.InputStream;

public abstract class SeekableStream extends InputStream
{
    /**
     * Moves the read position to the given offset from the start of the stream.
     *
     * @throws IOException if the position is negative or the stream is closed
     */
    public abstract void seek(long pos) throws IOException;
}
