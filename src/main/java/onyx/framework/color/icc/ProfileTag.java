package onyx.framework.color.icc;

import java.nio.charset.StandardCharsets;

/**
 * The data of one ICC profile tag and its type, read from the four-character type signature
 * the tag data starts with (followed by four reserved bytes).
 */
public class ProfileTag {
	protected byte[] data;
	protected SignatureType type;

	public ProfileTag( byte[] datain, SignatureType typein ) {
		data = datain;
		type = typein;
	}

	public byte[] getData() {
		return data;
	}

	public SignatureType getType() {
		return type;
	}

	/**
	 * Builds the tag for raw tag data: a MultiLocalizedProfileTag for 'mluc', a
	 * TextDescriptionTag for 'desc', a TextTag for 'text', a plain ProfileTag for other types.
	 * Returns null for null data or data shorter than the signature.
	 */
	public static ProfileTag getTag( byte[] data ) {
		// Too short to hold the four-byte type signature.
		if ( data == null || data.length < 4 )
			return null;
		SignatureType type = SignatureType.getType( new String( data, 0, 4, StandardCharsets.US_ASCII ) );
		if ( type == SignatureType.icSigMultiLocalizedUnicodeType )
			return new MultiLocalizedProfileTag( data, type );
		if ( type == SignatureType.icSigTextDescriptionType )
			return new TextDescriptionTag( data, type );
		if ( type == SignatureType.icSigTextType )
			return new TextTag( data, type );
		return new ProfileTag( data, type );
	}

	/** Reads a big-endian unsigned 32-bit number. */
	static long readUInt32( byte[] d, int offset ) {
		// Masking with 0xFFL stops negative bytes from sign-extending; bytes FF 00 00 01 read as
		// 4278190081, which only a long can hold.
		return ((d[offset] & 0xFFL) << 24) | ((d[offset + 1] & 0xFFL) << 16)
				| ((d[offset + 2] & 0xFFL) << 8) | (d[offset + 3] & 0xFFL);
	}

	/** ASCII text from offset up to the first NUL or the end. */
	static String readAscii( byte[] d, int offset, int maxLength ) {
		// A negative maxLength reads nothing and the read never passes the array end; an offset at
		// or beyond that limit yields an empty string.
		int end = Math.min( d.length, offset + Math.max( 0, maxLength ) );
		int i = offset;
		while ( i < end && d[i] != 0 )
			++i;
		return offset >= end ? "" : new String( d, offset, i - offset, StandardCharsets.US_ASCII );
	}
}
