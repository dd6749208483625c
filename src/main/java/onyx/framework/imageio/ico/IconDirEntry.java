/*
 * Fields of one 16-byte icon directory entry, filled by readIconDirEntry.
 */
package onyx.framework.imageio.ico;

class IconDirEntry {
	char width, height;
	char colorCount;
	char reserved;
	int planes;
	int bitCount;
	long bytesInRes;
	long imageOffset;
}
