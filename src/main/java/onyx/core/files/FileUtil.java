package onyx.core.files;

import java.io.File;

/**
 * File helpers for the file choosers.
 */
public class FileUtil
{
	/**
	 * @return The extension of the file's name, lower case and without the ".", or null if it has none.
	 */
	public static String getExtension(File file)
	{
		String name = file.getName();
		int i = name.lastIndexOf('.');
		// i > 0 gives a name like ".profile" no extension, and neither does a trailing dot;
		// "Cut.SVG" gives "svg".
		if (i > 0 && i < name.length() - 1)
			return name.substring(i + 1).toLowerCase();
		return null;
	}
}
