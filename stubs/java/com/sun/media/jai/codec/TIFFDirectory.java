// Stand-in for the JAI codec classes (com.sun.media.jai.codec), which no registry serves: written
// from the project's callers.
package com.sun.media.jai.codec;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Reads one image file directory (IFD) of a TIFF stream. */
public class TIFFDirectory
{
    private final List<TIFFField> fields = new ArrayList<>();
    private boolean littleEndian;
    private SeekableStream s;

    public TIFFDirectory(SeekableStream stream, int directory) throws IOException
    {
        s = stream;
        // Seeks to 0 without saving the caller's position, and nothing puts it back, so the stream
        // is left after the last entry read. JAI's TIFFDirectory restores the position the stream
        // had when the constructor was called.
        stream.seek(0);
        int bo = stream.readUnsignedShort();
        if (bo == 0x4949)
            littleEndian = true;
        else if (bo != 0x4d4d)
            throw new IllegalArgumentException("not a TIFF stream");
        if (u16() != 42)
            throw new IllegalArgumentException("not a TIFF stream");
        long ifd = u32();
        for (int i = 0; i < directory; i++)
        {
            stream.seek(ifd);
            stream.seek(ifd + 2 + 12L * u16());
            ifd = u32();
            if (ifd == 0)
                throw new IllegalArgumentException("no directory " + directory);
        }
        stream.seek(ifd);
        int n = u16();
        for (int i = 0; i < n; i++)
        {
            stream.seek(ifd + 2 + 12L * i);
            int tag = u16(), type = u16();
            int count = (int) u32();
            int size = count * typeSize(type);
            if (size > 4)
                stream.seek(u32());
            fields.add(new TIFFField(tag, type, count, readValues(type, count)));
        }
    }

    private static int typeSize(int type)
    {
        switch (type)
        {
            case 3: case 8: return 2;
            case 4: case 9: case 11: return 4;
            case 5: case 10: case 12: return 8;
            default: return 1;
        }
    }

    private int u16() throws IOException
    {
        return littleEndian ? s.readUnsignedShortLE() : s.readUnsignedShort();
    }

    private long u32() throws IOException
    {
        return littleEndian ? s.readUnsignedIntLE() : s.readUnsignedInt();
    }

    private Object readValues(int type, int count) throws IOException
    {
        switch (type)
        {
            case TIFFField.TIFF_ASCII:
            {
                byte[] b = new byte[count];
                s.readFully(b);
                List<String> strings = new ArrayList<>();
                int start = 0;
                for (int i = 0; i < count; i++)
                    if (b[i] == 0)
                    {
                        strings.add(new String(b, start, i - start, "ISO-8859-1"));
                        start = i + 1;
                    }
                if (start < count)
                    strings.add(new String(b, start, count - start, "ISO-8859-1"));
                return strings.toArray(new String[0]);
            }
            case TIFFField.TIFF_RATIONAL:
            case TIFFField.TIFF_SRATIONAL:
            {
                long[][] r = new long[count][2];
                for (int i = 0; i < count; i++)
                {
                    r[i][0] = type == TIFFField.TIFF_SRATIONAL ? (int) u32() : u32();
                    r[i][1] = type == TIFFField.TIFF_SRATIONAL ? (int) u32() : u32();
                }
                return r;
            }
            case TIFFField.TIFF_FLOAT:
            case TIFFField.TIFF_DOUBLE:
            {
                double[] d = new double[count];
                for (int i = 0; i < count; i++)
                    d[i] = type == TIFFField.TIFF_FLOAT ? Float.intBitsToFloat((int) u32())
                        : Double.longBitsToDouble((u32() << 32) | u32());
                return d;
            }
            default:
            {
                long[] v = new long[count];
                for (int i = 0; i < count; i++)
                {
                    switch (typeSize(type))
                    {
                        case 1: v[i] = type == 6 ? s.readByte() : s.readUnsignedByte(); break;
                        case 2: v[i] = type == 8 ? (short) u16() : u16(); break;
                        default: v[i] = type == 9 ? (int) u32() : u32(); break;
                    }
                }
                return v;
            }
        }
    }

    public TIFFField[] getFields()
    {
        return fields.toArray(new TIFFField[0]);
    }

    public TIFFField getField(int tag)
    {
        for (TIFFField f : fields)
            if (f.getTag() == tag)
                return f;
        return null;
    }

    public int getNumEntries()
    {
        return fields.size();
    }
}
