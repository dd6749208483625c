/*
 * Static helpers for OS detection and the desktop path; on Windows the path comes from a lazily
 * loaded native library, with a user.dir/Desktop fallback.
 */
package onyx.framework.utils;

import java.awt.Toolkit;
import java.io.File;

public abstract class SystemUtils
{
	private static String osName;
	private static boolean nativeLoaded = false;

	static
	{
		// Lowercased once at class load so the contains checks ignore case.
		osName = System.getProperty("os.name").toLowerCase();
	}

	public static boolean isWindows()
	{
		return osName.indexOf("windows") != -1;
	}

	public static boolean isMac()
	{
		return osName.indexOf("mac") != -1;
	}

	public static String getOSName()
	{
		return osName;
	}

	public static int getShortcutKeyMask()
	{
		return Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
	}

	public static int[] getOSVersion()
	{
		// Each dot-separated part must be an integer, e.g. 10.0.1 gives [10, 0, 1]; any other part
		// makes parseInt throw.
		String[] versions = System.getProperty("os.version").split("\\.");
		int[] ret = new int[versions.length];
		for (int i = 0; i < versions.length; i++)
			ret[i] = Integer.parseInt(versions[i]);
		return ret;
	}

	private native static void RegisterNatives();
	private native static String GetDesktopPath();

	private static void loadLibrary()
	{
		if (isWindows())
		{
			try
			{
				if (DllLoader.load("OnxJNI"))
				{
					RegisterNatives();
					nativeLoaded = true;
				}
			}
			catch(UnsatisfiedLinkError e)
			{
				ErrorLog.getInstance().logInfo("Unable to load OnxJNI, out of sync");
			}
		}
	}

	public static String getDesktopPath()
	{
		String result = null;
		// Loading is retried on each call until it succeeds, and only Windows ever attempts it.
		if (!nativeLoaded)
			loadLibrary();
		if (nativeLoaded)
			result = GetDesktopPath();
		else
		{
			File file = new File(System.getProperty("user.dir") + File.separator + "Desktop");
			if (file.exists())
				result = file.getAbsolutePath();
		}
		return result;
	}
}
