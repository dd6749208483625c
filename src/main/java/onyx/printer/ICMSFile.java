package onyx.printer;

import org.apache.commons.vfs.FileObject;

/**
 * A colour management file of a mode (a table or swatch file of one CMSType).
 */
public interface ICMSFile
{
	public FileObject getFile();

	public CMSType getType();

	public String getName();

	public String getBaseName();

	public String getExtension();

	public String getPath();

	public boolean isValid();

	public boolean isEncrypted();

	public boolean isLink();

	/**
	 * remove, rename and update report through their return value whether they succeeded.
	 */
	public boolean remove();

	public boolean rename(String name);

	public boolean update();
}
