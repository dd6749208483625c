// Stand-in for the JAI codec classes (com.sun.media.jai.codec), which no registry serves: written
// from the project's callers.
package com.sun.media.jai.codec;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/** An input stream that can tell and set its position, with big-endian DataInput reads. */
public abstract class SeekableStream extends InputStream implements DataInput
{
    public abstract long getFilePointer() throws IOException;

    public abstract void seek(long pos) throws IOException;

    public boolean canSeekBackwards()
    {
        // Answers true unless a subclass overrides it. JAI's SeekableStream answers false by
        // default and leaves true to subclasses such as FileSeekableStream.
        return true;
    }

    private int in() throws IOException
    {
        int b = read();
        if (b < 0)
            throw new EOFException();
        return b;
    }

    public void readFully(byte[] b) throws IOException
    {
        readFully(b, 0, b.length);
    }

    public void readFully(byte[] b, int off, int len) throws IOException
    {
        while (len > 0)
        {
            int n = read(b, off, len);
            if (n < 0)
                throw new EOFException();
            off += n;
            len -= n;
        }
    }

    public int skipBytes(int n) throws IOException
    {
        seek(getFilePointer() + n);
        return n;
    }

    public boolean readBoolean() throws IOException { return in() != 0; }
    public byte readByte() throws IOException { return (byte) in(); }
    public int readUnsignedByte() throws IOException { return in(); }
    public short readShort() throws IOException { return (short) readUnsignedShort(); }
    public int readUnsignedShort() throws IOException { return (in() << 8) | in(); }
    public char readChar() throws IOException { return (char) readUnsignedShort(); }
    public int readInt() throws IOException { return (in() << 24) | (in() << 16) | (in() << 8) | in(); }
    public long readLong() throws IOException { return ((long) readInt() << 32) | (readInt() & 0xffffffffL); }
    public float readFloat() throws IOException { return Float.intBitsToFloat(readInt()); }
    public double readDouble() throws IOException { return Double.longBitsToDouble(readLong()); }

    public String readLine() throws IOException
    {
        StringBuilder sb = new StringBuilder();
        int c;
        // Only '\n' ends a line here, and every '\r' is dropped wherever it stands. In JAI a lone
        // '\r' also ends the line.
        while ((c = read()) >= 0 && c != '\n')
            if (c != '\r')
                sb.append((char) c);
        return c < 0 && sb.length() == 0 ? null : sb.toString();
    }

    public String readUTF() throws IOException
    {
        return DataInputStream.readUTF(this);
    }

    /** Little-endian reads, as TIFF and BMP data need. */
    public int readUnsignedShortLE() throws IOException { int a = in(); return a | (in() << 8); }
    public int readIntLE() throws IOException { int a = in(), b = in(), c = in(); return a | (b << 8) | (c << 16) | (in() << 24); }
    public long readUnsignedIntLE() throws IOException { return readIntLE() & 0xffffffffL; }
    public long readUnsignedInt() throws IOException { return readInt() & 0xffffffffL; }
}
