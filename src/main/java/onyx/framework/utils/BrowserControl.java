package onyx.framework.utils;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Provides access to the default application for displaying things such as text, HTML, PDF, and so on on the local platform.
 * <p>
 * This class uses the Desktop class to let the platform's default application display a URL or a file. Where the Desktop
 * browse action is not available, a Windows specific fallback is used.
 * </p>
 */
public class BrowserControl
 {
 	/** Class variable that holds the desktop object. */
 	private static Desktop desktop = null;
 	
 	static {
		// Desktop is unavailable on headless or unsupported platforms; desktop then stays null and
		// every display call takes the legacy path.
		if (Desktop.isDesktopSupported()) {
			desktop = Desktop.getDesktop();
		}
	}
 	
 	/** The Windows system path. */
 	private static final String WIN_PATH = "rundll32";
 	
 	/** The flag for loading the dll on older windows systems. */
 	private static final String WIN_FLAG = "url.dll,FileProtocolHandler";
 	
 	/**
 	 * Attempts to display the specified URL using the default application installed on the local system.
 	 * Invalid URLs are logged and ignored.
 	 * @param url - The URL to display
 	 */
 	public static void displayURL(String url) {
 		if (url == null) {
 			return;
 		}
 		try {
 			// Only the string's syntax is checked here; whether anything can open it is decided
 			// later.
 			URL new_url = new URL(url);
 			displayURL(new_url);
 		} catch (MalformedURLException exc) {
 			ErrorLog.getInstance().logError("Invalid URL: " + url);
 		}
 	}
 	
 	/**
 	 * Attempts to display a file using the default application installed on the local system.
 	 * @param file - The file to display
 	 */
 	public static void displayFile(File file) {
 		if (file == null) {
 			return;
 		}
 		try {
 			// The file is turned into a file: URL so the file takes the same path as any other
 			// URL, including the existence check.
 			URL url = file.toURI().toURL();
 			displayURL(url);
 		} catch (MalformedURLException exc) {
 			ErrorLog.getInstance().logError("Unable to open file: " + file.getAbsolutePath());
 		}
 	}
 	
 	/**
 	 * Attempts to display the specified URL using the default application installed on the local system.
 	 * Local files that don't exist are ignored.
 	 * @param url - The URL to display
 	 */
 	public static void displayURL(URL url) {
 		if (url == null) {
 			return;
 		}
 		// Without the BROWSE action the platform command is tried instead; on non-Windows systems
 		// that does nothing.
 		if (desktop == null || !desktop.isSupported(Desktop.Action.BROWSE)) {
			displayLegacyURL(url);
			return;
 		}
			
 		String urlMunged;
 		if (url.getProtocol().equals("file")) {
 			// For file URLs only the path part is kept, decoded ("%20" back to a space) and resolved
 			// to an existing absolute path; a missing file is dropped silently.
 			urlMunged = getFilePath(StringUtils.decodeURL(url.getFile()));
 			if (urlMunged == null) {
 				// Nothing to do; abort
 				return;
 			}
 		} else {
 			// Other protocols use the full external form, which already starts with the protocol.
 			urlMunged = url.toExternalForm();
 		}
 		
 		/* If necessary, prepend with the protocol; URI won't parse the URL correctly if it doesn't start with a protocol */
 		String urlPrefix = url.getProtocol() + ":/";
 		// The prefix check ensures a bare path such as "C:/doc.txt" becomes "file:/C:/doc.txt", and
 		// "/home/doc.txt" becomes "file:/home/doc.txt", so URI can parse it. A URL that already
 		// starts with its protocol, such as "mailto:a@b.org", is kept as it is.
 		if( !urlMunged.startsWith(url.getProtocol() + ":") ){
 			urlMunged = urlPrefix + (urlMunged.startsWith("/") ? urlMunged.substring(1) : urlMunged);
 		}
 		
 		try {
 			// A decoded file path is quoted again as it goes into the URI, so "/a b" gives
 			// "file:/a%20b"; other URLs are already quoted.
 			URI newUrl = url.getProtocol().equals("file")
 					? new URI(url.getProtocol(), null, urlMunged.substring(urlPrefix.length() - 1), null)
 					: new URI(urlMunged);
			desktop.browse(newUrl);
 		} catch (URISyntaxException e) {
			// A string URI can't parse, or a failure from browse, falls back to the Windows
			// command rather than being reported.
			displayLegacyURL(url);
 		} catch (IOException e) {
			displayLegacyURL(url);
 		}
	}
 	
 	
 	/**
 	 * Returns the absolute path (if it exists) of the local file specified by the given pathNameMaybe.
 	 * <p>
 	 * If the given pathNameMaybe exists as an actual file/directory in the local filesystem, then its absolute path is returned,
 	 * also trying again without a leading '/'. Otherwise null is returned.
 	 * </p>
 	 * @param pathNameMaybe - the possible pathname representation to check for whether it exists as a file/directory
 	 * @return the absolute path using '/' as separator, or null
 	 */
 	private static String getFilePath(String pathNameMaybe) {
 		String result = null;
 		// pathNameMaybe must be non-empty: charAt(0) below throws on an empty string.
 		File file = new File(pathNameMaybe);
 		
 		// On Windows a URL path such as "/C:/x" doesn't exist as given, so the leading slash is
 		// dropped and the path is tried again.
 		if (!file.exists() && pathNameMaybe.charAt(0) == '/') {
 			// Try removing the initial path separator
 			file = new File( pathNameMaybe.substring(1) );
 		}
 		
 		if (file.exists()) {
 			// Backslashes become '/' so the result can be prefixed to form a URI; "C:\a\b" gives
 			// "C:/a/b".
 			result = file.getAbsolutePath().replace('\\','/');
 		}
 		
 		// If result is null , then "pathNameMaybe" is un-openable 
 		
 		return result;
 	}

	/**
	 * Displays the specified URL using a platform specific command.
	 * <p>
	 * On Windows this runs the command: rundll32 url.dll,FileProtocolHandler followed by the URL. On other platforms
	 * nothing is done. This method returns immediately, and as such the result of the URL being opened can not be determined.
	 * <p>
	 * @param url - The URL to display
	 */
 	private static void displayLegacyURL( URL url ) {
 		boolean windows = SystemUtils.isWindows();
 		try {
                // On other platforms no command is run and no error is logged, so the call simply
                // has no effect.
                if (url != null && windows) {
         			StringBuffer buffer = new StringBuffer();
         			buffer.append(WIN_PATH);
         			buffer.append(" ");
         			buffer.append(WIN_FLAG);
         			buffer.append(" ");
         			buffer.append(url);
         			String cmd = buffer.toString();                   
         			// exec returns at once without waiting, so a failure of the launched command
         			// isn't seen here.
         			Runtime.getRuntime().exec(cmd);
         		}
 		} catch (IOException exc) {
 			ErrorLog.getInstance().logError("Unable to open URL: " + url);
 		}
	}
 }
