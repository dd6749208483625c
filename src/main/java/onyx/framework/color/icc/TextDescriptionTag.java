package onyx.framework.color.icc;

/**
 * An ICC version 2 'desc' tag: after the 8-byte header, a 32-bit count of ASCII bytes (with the
 * terminating NUL) and the ASCII description.
 */
public class TextDescriptionTag extends ProfileTag {
	private String content;

	public TextDescriptionTag( byte[] datain, SignatureType typein ) {
		super( datain, typein );
		content = "";
		if ( datain != null && datain.length >= 12 ) {
			// Bytes 8 to 11 hold the count, which is capped to the bytes present; reading also
			// stops at the first NUL.
			long count = readUInt32( datain, 8 );
			content = readAscii( datain, 12, (int) Math.min( count, datain.length - 12 ) );
		}
	}

	public String getContent() {
		return content;
	}
}
