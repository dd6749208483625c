/*
 * Implements FileSystem with every method returning null, or false from hasCapability, so it
 * reports no root, no capabilities, no resolved files and no protocols.
 */
package onyx.core.vfs;

import java.io.File;
import java.util.Collection;

public class CppFileSystem implements FileSystem
{
	public FileObject getRoot()
	{
		return null;
	}

	public FileName getRootName()
	{
		return null;
	}

	public boolean hasCapability(Capability capability)
	{
		return false;
	}

	public FileObject resolveFile(FileName name)
	{
		return null;
	}

	public FileObject resolveFile(String str)
	{
		return null;
	}

	public FileName resolveURI(String str)
	{
		return null;
	}

	public FileObject toFileObject(File file)
	{
		return null;
	}

	public Collection<String> getProtocols()
	{
		return null;
	}
}
