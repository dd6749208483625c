package onyx.core.vfs;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The data of a repository file, read and written through streams on a local copy.
 */
public interface FileContent
{
	FileObject getFile();

	/** A stream on the content, or null when there is none. */
	InputStream getInputStream();

	/**
	 * Writes go to the local copy and reach the repository only through commit.
	 */
	OutputStream getOutputStream();

	/** Closes all streams opened on the content. */
	void close();

	long getSize();

	/** The path of the local copy the streams work on. */
	String getLocalPath();

	/** Writes the local copy back to the repository. */
	void commit();

	boolean isOpen();
}
