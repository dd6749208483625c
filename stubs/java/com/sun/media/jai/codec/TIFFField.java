// Stand-in for the JAI codec classes (com.sun.media.jai.codec), which no registry serves: written
// from the project's callers.
package com.sun.media.jai.codec;

/** One TIFF directory entry: tag, type and values (ASCII values split at NULs into strings). */
public class TIFFField
{
    public static final int TIFF_BYTE = 1, TIFF_ASCII = 2, TIFF_SHORT = 3, TIFF_LONG = 4, TIFF_RATIONAL = 5,
        TIFF_SBYTE = 6, TIFF_UNDEFINED = 7, TIFF_SSHORT = 8, TIFF_SLONG = 9, TIFF_SRATIONAL = 10,
        TIFF_FLOAT = 11, TIFF_DOUBLE = 12;

    private final int tag;
    private final int type;
    private final int count;
    private final Object data;

    /** data: long[] for integral types, long[][2] for rationals, double[] for floats, String[] for ASCII. */
    public TIFFField(int tag, int type, int count, Object data)
    {
        this.tag = tag;
        this.type = type;
        this.count = count;
        this.data = data;
    }

    public int getTag() { return tag; }
    public int getType() { return type; }

    public int getCount()
    {
        return type == TIFF_ASCII ? ((String[]) data).length : count;
    }

    public long getAsLong(int index)
    {
        if (data instanceof long[])
            return ((long[]) data)[index];
        // Floats and rationals convert here; JAI's getAsLong throws ClassCastException for them.
        if (data instanceof double[])
            return (long) ((double[]) data)[index];
        long[] r = ((long[][]) data)[index];
        return r[0] / r[1];
    }

    public int getAsInt(int index)
    {
        return (int) getAsLong(index);
    }

    public long[] getAsRational(int index)
    {
        return ((long[][]) data)[index];
    }

    public double getAsDouble(int index)
    {
        if (data instanceof long[][])
        {
            long[] r = ((long[][]) data)[index];
            return (double) r[0] / r[1];
        }
        return data instanceof double[] ? ((double[]) data)[index] : getAsLong(index);
    }

    public String getAsString(int index)
    {
        return ((String[]) data)[index];
    }
}
