package onyx.framework.imageio.ico;

/**
 * Size and color depth of one icon image of an ICO file, as its reader found it. Each read
 * image has its own instance, which is the key of the image in the reader.
 */
class IconInformation {
	/**
	 * All fields are final; an instance describes one image and does not change after reading.
	 */
	final ICOImageReader reader;
	final int width;
	final int height;
	final int bitCount;

	IconInformation(ICOImageReader reader, int width, int height, int bitCount) {
		this.reader = reader;
		this.width = width;
		this.height = height;
		this.bitCount = bitCount;
	}
}
