package onyx.framework.localization;

public class IResourceWriter$Factory {
	/**
	 * Returns an IResourceWriter.
	 * @param formatName The name of writer to return
	 */
	static public synchronized IResourceWriter getWriter(String formatName) {
	    IResourceWriter fpFactory;
	    
	    // The null check means a null name falls back to the XML writer instead of throwing.
	    if (formatName != null && formatName.equalsIgnoreCase("xliff")) {
		fpFactory = new XLIFFResourceWriter();
	    }
	    else {
		fpFactory = new XMLResourceWriter();
	    }

	    return fpFactory;
	}
}
