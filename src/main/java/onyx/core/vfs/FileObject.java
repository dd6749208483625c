package onyx.core.vfs;

import java.util.Collection;

/**
 * A file or folder of the repository's virtual file system.
 */
public interface FileObject
{
	/** The parent folder, or null at the root. */
	FileObject getParent();

	/**
	 * Success is reported as a boolean here, not by an exception.
	 */
	boolean createFile();

	boolean createFolder();

	boolean exists();

	FileType getType();

	String getName();

	/** The path without the URI scheme. */
	String getFullPath();

	/**
	 * The full URI, scheme included, unlike getFullPath.
	 */
	String getURI();

	long getSize();

	void remove();

	/** The children of a folder, or null. */
	Collection<FileObject> getChildren();

	/**
	 * Looks up a child by name directly, unlike resolveFile, which also takes a scope.
	 */
	FileObject getChild(String child);

	/** Resolves a name relative to this file within the scope; null when it cannot. */
	FileObject resolveFile(String child, NameScope scope);

	/** The files below this one whose names match the glob. */
	Collection<FileObject> findFiles(String glob);

	void copyFrom(FileObject src);

	void moveTo(FileObject dest);

	/** The content of a file; null for a folder. */
	FileContent getContent();

	String getProtocol();

	void close();

	/** Opens this file (e.g. an archive) as a file system and gives its root. */
	FileObject openFileSystem();
}
