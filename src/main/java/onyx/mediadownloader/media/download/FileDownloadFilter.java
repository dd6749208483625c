package onyx.mediadownloader.media.download;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JProgressBar;

import onyx.framework.utils.ZipUtils;

/**
 * Writes a download into a file, moving a progress bar, and can install a downloaded media zip.
 */
public class FileDownloadFilter extends AbstractReaderFilter
{
	private final File file;

	public FileDownloadFilter(File file, JProgressBar bar, long curParts) throws FileNotFoundException
	{
		// Opening the stream creates the file, or empties an existing one, before any data
		// arrives.
		super(new FileOutputStream(file), bar, curParts);
		this.file = file;
	}

	public File getFile()
	{
		return file;
	}

	public boolean deleteFile()
	{
		// close() comes before the file itself is deleted.
		close();
		return file.delete();
	}

	/**
	 * Extracts the downloaded zip into destination (the media's folder in the library), moving the
	 * bar (if any) to its end when done.
	 */
	public void installMedia(JProgressBar bar, File destination) throws IOException
	{
		close();
		destination.mkdirs();
		// A failed extraction throws, so the bar reaches its end only on success.
		if (!ZipUtils.extractZipContents(file, destination))
			throw new IOException("Cannot install " + file + " into " + destination);
		if (bar != null)
			bar.setValue(bar.getMaximum());
	}
}
