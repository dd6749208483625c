package onyx.core.printer;

/**
 * This class is used to hold an array of scanline information in a
 * byte array.
 *
 **/
class RasterData
{
    /***************************
     ** Fields
     ***************************/
    // The block scanline data
    private byte data[];
    // number of scanlines of data in the array
    private int numScanlines;

    /***************************
     ** Constructors
     ***************************/
    /**
     * Construct an new data object for array of scanlines.
     */
    RasterData(byte array[], int numScanlines)
    {
        // Keeps the given array without copying; the producer does not reuse it.
        data = array;
        this.numScanlines = numScanlines;
    }

    /***************************
     ** Public Methods
     ***************************/
    public final byte[] getData()
    {
        return data;
    }
    public final int getNumScanlines()
    {
        return numScanlines;
    }
    public final void setNumScanlines(int cnt)
    {
        // Lets the scanline count be changed after construction; the data array is left as is.
        numScanlines = cnt;
    }

}
