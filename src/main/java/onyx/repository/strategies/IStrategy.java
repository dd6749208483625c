package onyx.repository.strategies;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import onyx.framework.repository.NamedNode;

import org.apache.commons.vfs.FileObject;

/**
 * A way of loading and saving a settings tree from and to a file or stream.
 */
public interface IStrategy
{
	/** @return the root of the tree read from the file, or null when it cannot be read */
	public NamedNode load(FileObject file);

	/** @return the root of the tree read from the file, or null when it cannot be read */
	public NamedNode load(File file);

	/** @return the root of the tree read from the stream, or null when it cannot be read */
	public NamedNode load(InputStream inStream);

	/** @return true when the tree was written to the file */
	public boolean save(FileObject file, NamedNode root);

	/** @return true when the tree was written to the file */
	public boolean save(File file, NamedNode root);

	/** @return true when the tree was written to the stream */
	public boolean save(OutputStream outStream, NamedNode root);
}
