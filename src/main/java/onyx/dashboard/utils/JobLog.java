package onyx.dashboard.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;

/**
 * The RIP queue's job log, an XML file in the records folder next to the print history.
 */
public class JobLog
{
	/**
	 * Resolved from the working directory at class load, two folders up: started in a/b/c, it
	 * reads a/records/JobLog.xml.
	 */
	private static final String LOG_PATH = System.getProperty("user.dir") + File.separator + ".." + File.separator + ".."
			+ File.separator + "records" + File.separator + "JobLog.xml";

	/** The log text, or an empty string when it cannot be read. */
	public static String getJobLog()
	{
		try
		{
			return FileUtils.readFileToString(new File(LOG_PATH), StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// An unreadable or missing log and an empty one both give "", so callers cannot tell
			// them apart.
			return "";
		}
	}

	/** The log's modification time, or -1 when there is no log. */
	public static long getLastModified()
	{
		File log = new File(LOG_PATH);
		// File.lastModified itself gives 0 on an I/O error, so 0 means unknown, not missing.
		return log.exists() ? log.lastModified() : -1;
	}
}
