package onyx.framework.codec.ico;

/**
 * Structure used by the Icon Directory, which lists the DIBs or the BMPs 
 * which form the icons. 
 *
 */

class IconDirEntry
{
	/**
	 * Fields follow the 16-byte directory entry in file order; single bytes are held as char in
	 * 0..255.
	 */
	char width;
	char height;
	char colorCount;
	char reserved;
	int planes;
	int bitCount;
	long bytesInRes;
	long imageOffset;
};
