package onyx.dashboard;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import onyx.dashboard.utils.FParse;
import onyx.dashboard.utils.Printer;
import onyx.framework.utils.ErrorLog;

/**
 * The RIP queue's printers as the queue sets them up in its AutoServ file (brace format, read with
 * FParse), each with its input and work folder, and the queue's display units:
 *
 * <pre>
 * DisplayMode { 0 }
 * Printer { "name" InputFolder { "path" } WorkFolder { "path/" } }
 * </pre>
 *
 * The file is ../../Server/AutoServ.cfg (beside Cutters.cfg) from the working folder, or the one
 * the system property onyx.dashboard.autoserv names. It is read again when it changes.
 */
public class AutoServ
{
	private static final List<Printer> printers = new ArrayList<Printer>();
	private static int displayMode = 0;
	/**
	 * -1 means both "never read" and "no file", so with no file the first call returns at once and
	 * leaves the empty list and mode 0.
	 */
	private static long lastRead = -1;

	public static File getConfigFile()
	{
		return new File(System.getProperty("onyx.dashboard.autoserv",
				".." + File.separator + ".." + File.separator + "Server" + File.separator + "AutoServ.cfg"));
	}

	private static synchronized void update()
	{
		File config = getConfigFile();
		// File.lastModified gives 0 when the time cannot be read; that is not below 0, so a parse
		// is still tried.
		long modified = config.exists() ? config.lastModified() : -1;
		if (modified == lastRead)
			return;
		// Cleared before parsing, so a failed parse leaves no printers; lastRead is not set then,
		// so the next call parses again.
		printers.clear();
		displayMode = 0;
		if (modified < 0)
		{
			lastRead = modified;
			return;
		}

		FParse parse = new FParse(config.getPath());
		try
		{
			parse.open();
			parse.createTree();
		}
		catch (FileNotFoundException e)
		{
			ErrorLog.getInstance().logError(e.getMessage());
			return;
		}
		finally
		{
			parse.close();
		}

		Double mode = parse.getValue("DisplayMode");
		if (mode != null)
			displayMode = mode.intValue();
		// The i-th InputFolder and WorkFolder go with the i-th Printer block; an empty block is
		// skipped but still uses up its index.
		for (int i = 0;; i++)
		{
			String[] name = parse.getStrings("Printer", i);
			if (name == null)
				break;
			if (name.length == 0)
				continue;
			String input = parse.getString("InputFolder", i);
			String work = parse.getString("WorkFolder", i);
			printers.add(new Printer(name[0], input, work));
		}
		// Only a file read to the end counts as read; a failure is tried again on the next call.
		lastRead = modified;
	}

	public static synchronized List<Printer> getPrinters()
	{
		update();
		// A copy, so callers can walk it while another call re-reads the file.
		return new ArrayList<Printer>(printers);
	}

	/** The printer of that name (case ignored), or null. */
	public static synchronized Printer getPrinter(String name)
	{
		update();
		if (name == null)
			return null;
		for (Printer p : printers)
			if (p.name.equalsIgnoreCase(name))
				return p;
		return null;
	}

	/** The queue's display units (0 metric, 1 imperial). */
	public static synchronized int getDisplayMode()
	{
		update();
		return displayMode;
	}
}
