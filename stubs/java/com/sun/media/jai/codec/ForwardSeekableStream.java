// Stand-in for the JAI codec classes (com.sun.media.jai.codec), which no registry serves: written
// from the project's callers.
package com.sun.media.jai.codec;

import java.io.IOException;
import java.io.InputStream;

/** A SeekableStream over an InputStream that can only move forward. */
public class ForwardSeekableStream extends SeekableStream
{
    private final InputStream src;
    private long pointer;

    public ForwardSeekableStream(InputStream src)
    {
        this.src = src;
    }

    public int read() throws IOException
    {
        int b = src.read();
        if (b >= 0)
            pointer++;
        return b;
    }

    public int read(byte[] b, int off, int len) throws IOException
    {
        int n = src.read(b, off, len);
        if (n > 0)
            pointer += n;
        return n;
    }

    public long getFilePointer() { return pointer; }

    public boolean canSeekBackwards() { return false; }

    public void seek(long pos) throws IOException
    {
        if (pos < pointer)
            throw new IOException("cannot seek backwards");
        while (pointer < pos)
        {
            long n = src.skip(pos - pointer);
            if (n <= 0)
            {
                if (read() < 0)
                    throw new java.io.EOFException();
            }
            else
                pointer += n;
        }
    }

    public void close() throws IOException
    {
        src.close();
    }
}
