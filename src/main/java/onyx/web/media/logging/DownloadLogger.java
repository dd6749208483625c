package onyx.web.media.logging;

/**
 * Records media downloads and servlet messages.
 */
public interface DownloadLogger
{
	/**
	 * One downloaded media item: the client that fetched it, and the printer and version it was
	 * meant for.
	 */
	void logDownload(String clientAddress, String printer, String media, String version);

	void logInfo(String info);
}
