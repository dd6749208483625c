package onyx.framework.localization;

/**
 * Byte order marks written at the head of text files.
 */
public enum BOM {
	UTF8(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF }),
	/**
	 * Same two bytes as UTF16LE in the opposite order.
	 */
	UTF16BE(new byte[] { (byte) 0xFE, (byte) 0xFF }),
	UTF16LE(new byte[] { (byte) 0xFF, (byte) 0xFE });

	/** The bytes of the mark. */
	public final byte[] header;

	BOM(byte[] header) {
		this.header = header;
	}
}
