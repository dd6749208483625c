package onyx.repository;

import java.util.Set;

import org.apache.commons.vfs.FileObject;

/**
 * Listener of the RepositoryMonitor: names the files it watches and is told when they change.
 */
public interface RepositoryListener
{
	/** @return the files and folders this listener watches */
	public Set<FileObject> getFiles();

	/** A watched file or folder changed. */
	public void modified(FileObject modified);

	/** A file was created in a watched folder. */
	public void created(FileObject created);

	/** A watched file or folder was deleted. */
	public void deleted(FileObject deleted);
}
