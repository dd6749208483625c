package onyx.mediamanager.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.utils.ErrorLog;

/**
 * Meta-class for storing ICC Mapping parameters for each color mode in a swatch. Subclasses define how the
 * XML string is created.
 */
public abstract class ICCOptions {
	public static String path = "iccoptions/";
	public String name = "";
	public String id = "";
	public boolean readOnly = false;

	public int colors = 0;

	public boolean inputProfileSize = true;
	public int tableSize = 1;

	public int gamutMapping = 0;

	public int iccProfileVersion = 1;

	public int viewLightSource = 2;

	public void save( File path ) {
		// The XML is built before the file is opened, so a subclass that throws here leaves any
		// existing file untouched.
		String sw = createXMLString();

		try {
			FileOutputStream fs = new FileOutputStream( path );
			BufferedOutputStream bs = new BufferedOutputStream( fs );
			// The text is encoded as UTF-8 whatever the platform default is.
			OutputStreamWriter fw = new OutputStreamWriter( bs, "UTF-8" );

			fw.write( sw );
			// Closing the writer flushes buffered text first; if an exception is thrown the
			// streams are left open and only a log entry is made.
			fw.close();
			bs.close();
			fs.close();
		} catch( FileNotFoundException e ) {
			ErrorLog.getInstance().logError( "Could not find the file specified." );
		} catch( UnsupportedEncodingException e ) {
			ErrorLog.getInstance().logError( "Unsupported Encoding Error." );
		} catch( IOException e ) {
			ErrorLog.getInstance().logError( "I/O Error." );
		}
	}

	public abstract String createXMLString();

	public void saveToProfile( Profile p ) {
		try
		{
			// Failures are only printed; callers get no sign that the profile was not updated.
			p.setSwatchOptions( createXMLString() );
		}
		catch (ColorProcessException e)
		{
			e.printStackTrace();
		}
	}

	public String toString() {
		return name;
	}

	/**
	 * Needs to be overridden to allow copies to be made.
	 */
	public abstract ICCOptions clone();

	/**
	 * Needs to be overridden to allow ICCOptions to be placed in a hash table.
	 */
	public abstract int hashCode();

	/**
	 * Needs to be overridden to allow ICCOptions to be placed in a hash table.
	 */
	public abstract boolean equals( Object object );
}
