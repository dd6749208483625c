package onyx.utilities;

import java.awt.event.KeyEvent;

import onyx.framework.utils.FileUtils;

/**
 * File name checks for text fields that take names of files and folders.
 */
public final class FileUtil
{
	private FileUtil()
	{
	}

	/**
	 * @return true unless the typed character is one that may not stand in a file name (one that
	 *         FileUtils.sanitizeFileName replaces)
	 */
	public static boolean isLegalFilenameChar(KeyEvent event)
	{
		char c = event.getKeyChar();
		// A character that sanitizeFileName replaces comes back different, so the key is refused.
		return FileUtils.sanitizeFileName(String.valueOf(c)).charAt(0) == c;
	}
}
