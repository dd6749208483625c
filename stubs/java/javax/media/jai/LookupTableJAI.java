// Stand-in for the JAI library (javax.media.jai), which no registry serves: a small Java2D-based
// replacement of the surface the project calls, written from its callers.
package javax.media.jai;

/** Per-band byte lookup tables starting at an offset. */
public class LookupTableJAI
{
    private final byte[][] data;
    private final int[] offsets;

    public LookupTableJAI(byte[] data)
    {
        this(data, 0);
    }

    public LookupTableJAI(byte[] data, int offset)
    {
        this(new byte[][] {data}, new int[] {offset});
    }

    protected LookupTableJAI(byte[][] data, int[] offsets)
    {
        this.data = data;
        this.offsets = offsets;
    }

    public int getNumBands() { return data.length; }
    public int getNumEntries() { return data[0].length; }
    public byte[][] getByteData() { return data; }
    public int getOffset(int band) { return offsets[band]; }

    /** The table value of v in the given band (the last table serves further bands). */
    public int lookup(int band, int v)
    {
        int b = Math.min(band, data.length - 1);
        int i = Math.max(0, Math.min(data[b].length - 1, v - offsets[b]));
        return data[b][i] & 0xff;
    }
}
