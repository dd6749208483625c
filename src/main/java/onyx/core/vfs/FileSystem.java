package onyx.core.vfs;

import java.io.File;
import java.util.Collection;

/**
 * A repository file system: its root and the resolution of names and URIs to files.
 */
public interface FileSystem
{
	FileObject getRoot();

	FileName getRootName();

	boolean hasCapability(Capability capability);

	FileObject resolveFile(FileName name);

	FileObject resolveFile(String str);

	FileName resolveURI(String str);

	/**
	 * Maps a local java.io.File to a FileObject of this file system.
	 */
	FileObject toFileObject(File file);

	/** The URI schemes the file system serves. */
	Collection<String> getProtocols();
}
