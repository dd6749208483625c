package onyx.framework.localization;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import onyx.framework.utils.ErrorLog;

/**
 * Base for the XML writers: file opening, indentation, header and BOM helpers.
 */
public abstract class XMLWriter {

	public abstract boolean write (OutputStream outputStream);
	
	public boolean write(File f) {
		if (!f.exists()) {
			try {
				// A failed create is only logged; opening the stream below decides whether the
				// write goes ahead.
				f.createNewFile();
			} 
			catch (IOException e) {
				ErrorLog.getInstance().logError("Unable to create file: " + f.getAbsolutePath());
			}
		}
		
		OutputStream out = null;
		try {
			// Opening the stream truncates an existing file.
			out = new FileOutputStream(f);
		} 
		catch (FileNotFoundException e) {
			// The subclass write(OutputStream) closes the stream it is given.
			return false;
		}
		return write(out);
	}
	
	/**
	 * Convenience method to get the indentation for <b>level</b>, two spaces per level
	 * 
	 * @param level The indentation level desired
	 * @return The String of two spaces per level
	 */
	protected static String getIndentString(int level) {
		StringBuffer buf = new StringBuffer("");
		// Two spaces per level, e.g. level 3 gives six spaces.
		for (int i = 0; i < level; ++i) buf.append("  ");
		return buf.toString();
	}
	
	/**
	 * Helper to generate XML Header
	 * @param charset encoding named in the header
	 * 
	 * @return XML Header
	 */
	protected static String getHeaderString(String charset) {
		return "<?xml version=\"1.0\" encoding=\"" + charset + "\"?>\n";
	}

	
	/**
	 * Helper method to write a BOM to an OutputStream
	 * @param outputStream OutputStream to write to
	 * @param bom BOM whose header bytes are written
	 * @throws IOException
	 */
	protected static void writeBOM(OutputStream outputStream, BOM bom) 
		throws IOException {
		outputStream.write(bom.header);
	}
}
