/*
 * Fields of the 40-byte bitmap header that readImage decodes per image.
 */
package onyx.framework.imageio.ico;

class BitmapInfoHeader {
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
}
