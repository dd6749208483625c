package onyx.framework.localization;

/**
 * Factory for producing an IDictionaryWriter.
 */
public class IDictionaryWriter$Factory {

	/**
	 * Returns an IDictionaryWriter that will do the writing of the dictionary
	 * to a stream in the specific format provided.
	 * @param formatName the format to write the dictionary out in.
	 * @return the writer for the specified format.
	 */
	static public IDictionaryWriter getWriter(String formatName) {
		IDictionaryWriter ret = null;

		// Case is ignored. Any name other than "tmx" gives the XML writer, and a null name throws
		// NullPointerException.
		if (formatName.equalsIgnoreCase("tmx")) {
			ret = new TMXDictionaryWriter();
		}
		else {
			ret = new XMLDictionaryWriter();
		}

		return ret;
	}
}
