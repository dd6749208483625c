package onyx.framework.color.icc;

/**
 * An ICC 'text' tag: NUL-terminated ASCII text after the 8-byte header.
 */
public class TextTag extends ProfileTag {
	private String content;

	public TextTag( byte[] datain, SignatureType typein ) {
		super( datain, typein );
		// Eight bytes or fewer hold only the header, so the text is empty.
		content = ( datain == null || datain.length <= 8 ) ? "" : readAscii( datain, 8, datain.length - 8 );
	}

	public String getContent() {
		return content;
	}
}
