package onyx.framework.codec.ico;

/**
 * Structure used in reading Bitmaps (DIBs) from an ICO file.
 */

class BitmapInfoHeader
{
	/**
	 * Fields follow the 40-byte header in file order. DWORDs are held as long and WORDs as int.
	 */
	long size;
	long width;
	long height;
	int planes;
	int bitCount;
	long compression;
	long sizeImage;
	long xPelsPerMeter;
	long yPelsPerMeter;
	long clrUsed;
	long clrImportant;
};
