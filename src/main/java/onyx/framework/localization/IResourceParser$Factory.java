package onyx.framework.localization;

/**
 * Factory for producing an IResourceParser.
 */
public class IResourceParser$Factory {

	/**
	 * Returns an IResourceParser for the format name.
	 * @param name The format name, "xliff" or anything else for XML.
	 */
	static public IResourceParser getParser(String name) {
		IResourceParser fpFactory = null;
		
		// Case is ignored. Any other name gives the XML parser, and a null name throws
		// NullPointerException.
		if (name.equalsIgnoreCase("xliff")) {
		    fpFactory = new XLIFFResourceParser();
		}
		else {
		    fpFactory = new XMLResourceParser();
		}

		return fpFactory;
	}
}
