// Stand-in for the JAI codec classes (com.sun.media.jai.codec), which no registry serves: written
// from the project's callers.
package com.sun.media.jai.codec;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/** A SeekableStream over a file. */
public class FileSeekableStream extends SeekableStream
{
    private final RandomAccessFile file;

    public FileSeekableStream(File f) throws IOException
    {
        file = new RandomAccessFile(f, "r");
    }

    public FileSeekableStream(String name) throws IOException
    {
        this(new File(name));
    }

    public int read() throws IOException { return file.read(); }
    public int read(byte[] b, int off, int len) throws IOException { return file.read(b, off, len); }
    public long getFilePointer() throws IOException { return file.getFilePointer(); }
    public void seek(long pos) throws IOException { file.seek(pos); }
    public void close() throws IOException { file.close(); }
}
