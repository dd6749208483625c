package onyx.core.vfs;

/**
 * The name of a file in a repository file system, given by its URI.
 */
public interface FileName
{
	/**
	 * The full URI, scheme included, unlike FileObject.getFullPath.
	 */
	String getURI();
}
