/*
 * Holds one image strip's bytes together with the number of scanlines they cover, as passed from a
 * RasterDataProducer to the print bridge.
 */
package onyx.core.printer;

class RasterData
{
	private byte[] data;
	private int numScanlines;

	RasterData(byte[] data, int scanlines)
	{
		this.data = data;
		this.numScanlines = scanlines;
	}

	public final byte[] getData()
	{
		return data;
	}

	public final int getNumScanlines()
	{
		return numScanlines;
	}

	public final void setNumScanlines(int numScanlines)
	{
		this.numScanlines = numScanlines;
	}
}
