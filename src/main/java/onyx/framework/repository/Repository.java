package onyx.framework.repository;

import java.util.Collection;

import org.apache.commons.vfs.FileObject;

/**
 * A folder of settings files: loads and saves the settings trees kept in its files.
 */
public interface Repository
{
	/**
	 * Loads the settings tree of a file.
	 *
	 * @param settings the settings file
	 * @param useBackup whether to fall back to the file's backup when it cannot be read
	 * @return the root of the settings tree
	 */
	public NamedNode getSettings(FileObject settings, boolean useBackup);

	/**
	 * Saves a settings tree to a file.
	 *
	 * @return true when saved
	 */
	public boolean saveSettings(NamedNode root, FileObject settings);

	/** Copies a settings file to its backup beside it. */
	public void backupSettings(FileObject settings);

	/** @return the files and folders directly under the root of this repository */
	public Collection<FileObject> getContents();

	/** @return the root folder of this repository */
	public FileObject getRoot();
}
