// Stand-in for the old jai_imageio common classes (com.sun.media.imageioimpl.common), which no
// registry serves (jai-imageio-core has no packed-banded models): written from the callers.
package com.sun.media.imageioimpl.common;

import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.SampleModel;

/**
 * Bands stored as separate bit planes: band b lives in bank b from byte bandOffsets[b], each row
 * packed with numBits per sample, starting dataBitOffset bits into the row.
 */
public class PackedBandedSampleModel extends SampleModel
{
    private final int numBits;
    private final int dataBitOffset;
    private final int[] bandOffsets;
    private final int scanlineStride;

    public PackedBandedSampleModel(int w, int h, int numBits, int dataBitOffset, int[] bandOffsets)
    {
        super(DataBuffer.TYPE_BYTE, w, h, bandOffsets.length);
        if (numBits != 1 && numBits != 2 && numBits != 4 && numBits != 8)
            throw new IllegalArgumentException("numBits must be 1, 2, 4 or 8");
        this.numBits = numBits;
        this.dataBitOffset = dataBitOffset;
        this.bandOffsets = bandOffsets.clone();
        scanlineStride = (dataBitOffset + w * numBits + 7) / 8;
    }

    public int getNumBits() { return numBits; }
    public int getScanlineStride() { return scanlineStride; }
    public int[] getBandOffsets() { return bandOffsets.clone(); }

    public int getNumDataElements() { return numBands; }
    public int[] getSampleSize() { int[] s = new int[numBands]; java.util.Arrays.fill(s, numBits); return s; }
    public int getSampleSize(int band) { return numBits; }

    public SampleModel createCompatibleSampleModel(int w, int h)
    {
        return new PackedBandedSampleModel(w, h, numBits, dataBitOffset, new int[numBands]);
    }

    public SampleModel createSubsetSampleModel(int[] bands)
    {
        int[] o = new int[bands.length];
        for (int i = 0; i < bands.length; i++)
            o[i] = bandOffsets[bands[i]];
        return new PackedBandedSampleModel(width, height, numBits, dataBitOffset, o);
    }

    public DataBuffer createDataBuffer()
    {
        int max = 0;
        for (int o : bandOffsets)
            max = Math.max(max, o);
        return new DataBufferByte(max + scanlineStride * height, numBands);
    }

    public int getSample(int x, int y, int b, DataBuffer data)
    {
        int bit = dataBitOffset + x * numBits;
        int v = data.getElem(b, bandOffsets[b] + y * scanlineStride + bit / 8);
        int shift = 8 - numBits - bit % 8;
        return (v >> shift) & ((1 << numBits) - 1);
    }

    public void setSample(int x, int y, int b, int s, DataBuffer data)
    {
        int bit = dataBitOffset + x * numBits;
        int i = bandOffsets[b] + y * scanlineStride + bit / 8;
        int shift = 8 - numBits - bit % 8;
        int mask = ((1 << numBits) - 1) << shift;
        data.setElem(b, i, (data.getElem(b, i) & ~mask) | ((s << shift) & mask));
    }

    public Object getDataElements(int x, int y, Object obj, DataBuffer data)
    {
        byte[] px = obj == null ? new byte[numBands] : (byte[]) obj;
        for (int b = 0; b < numBands; b++)
            px[b] = (byte) getSample(x, y, b, data);
        return px;
    }

    public void setDataElements(int x, int y, Object obj, DataBuffer data)
    {
        byte[] px = (byte[]) obj;
        for (int b = 0; b < numBands; b++)
            setSample(x, y, b, px[b] & 0xff, data);
    }
}
