package onyx.web.media.data;

import javax.servlet.http.HttpServletResponse;

import onyx.web.media.logging.DownloadLogger;

/**
 * Where the media servlet gets its printers and media from (the media map XML file or the media
 * database).
 */
public interface DataStrategy
{
	/** Sends the printer element, with its media groups, media and modes, of the named printer. */
	void getPrinterInfo(String printerName, HttpServletResponse response);

	/** Sends the list of printers with their manufacturers. */
	void getPrinterList(HttpServletResponse response);

	/** Checks that the media files the data lists exist below the data directory. */
	void checkFiles(String dataDirPath, DownloadLogger logger);

	/** The file path that actually holds the requested media file, relative to the data directory. */
	String getBackingMediaPath(String queryMediaFilePath);
}
