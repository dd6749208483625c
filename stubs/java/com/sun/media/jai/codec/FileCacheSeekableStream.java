// Stand-in for the JAI codec classes (com.sun.media.jai.codec), which no registry serves: written
// from the project's callers.
package com.sun.media.jai.codec;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/** A SeekableStream over an InputStream, which caches what it has read in a temporary file. */
public final class FileCacheSeekableStream extends SeekableStream
{
    private final InputStream src;
    private final File cacheFile;
    private final RandomAccessFile cache;
    private long length;
    private long pointer;
    private boolean eof;

    public FileCacheSeekableStream(InputStream src) throws IOException
    {
        this.src = src;
        cacheFile = File.createTempFile("jai-FCSS-", ".tmp");
        cacheFile.deleteOnExit();
        cache = new RandomAccessFile(cacheFile, "rw");
    }

    /** Reads from the source until the cache holds pos bytes or the source ends. */
    private void readUntil(long pos) throws IOException
    {
        byte[] buf = new byte[8192];
        cache.seek(length);
        while (!eof && length < pos)
        {
            int n = src.read(buf);
            if (n < 0)
                eof = true;
            else
            {
                cache.write(buf, 0, n);
                length += n;
            }
        }
    }

    public int read() throws IOException
    {
        readUntil(pointer + 1);
        if (pointer >= length)
            return -1;
        cache.seek(pointer++);
        return cache.read();
    }

    public int read(byte[] b, int off, int len) throws IOException
    {
        if (len == 0)
            return 0;
        readUntil(pointer + len);
        if (pointer >= length)
            return -1;
        cache.seek(pointer);
        int n = cache.read(b, off, (int) Math.min(len, length - pointer));
        pointer += n;
        return n;
    }

    public long getFilePointer() { return pointer; }
    public void seek(long pos) { pointer = pos; }

    public void close() throws IOException
    {
        cache.close();
        cacheFile.delete();
        src.close();
    }
}
