package onyx.framework.localization;

/**
 * Factory for producing an IDictionaryParser.
 */
public class IDictionaryParser$Factory {
	/**
	 * Returns an IDictionaryParser for the formatName.
	 * @param formatName the format name of the parser to return.
	 * @return the parser.
	 */
	static public IDictionaryParser getParser(String formatName) {
		IDictionaryParser fpFactory = null;
		
		// Case is ignored. Any other name gives the XML parser, and a null name throws
		// NullPointerException.
		if (formatName.equalsIgnoreCase("tmx")) {
			fpFactory = new TMXDictionaryParser();
		}
		else {
			fpFactory = new XMLDictionaryParser();
		}

		return fpFactory;
	}
}
