/*
 * Three fixed file kinds, the only instances since the constructor is private; equality and
 * hashing both go by the type name, so they agree with each other.
 */
package onyx.core.vfs;

public class FileType
{
	public static final FileType IMAGINARY = new FileType("IMAGINARY");
	public static final FileType FOLDER = new FileType("FOLDER");
	public static final FileType FILE = new FileType("FILE");

	private String type;

	private FileType(String type)
	{
		this.type = type;
	}

	public boolean equals(Object o)
	{
		if(o instanceof FileType)
			return ((FileType)o).type.equals(this.type);
		else
			return false;
	}

	public int hashCode()
	{
		return 37 * 17 + (type == null ? 0 : type.hashCode());
	}

	public String toString()
	{
		return "[FileType:" + type + "]";
	}
}
