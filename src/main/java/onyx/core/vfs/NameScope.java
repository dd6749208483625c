/*
 * Fixed scopes for resolving a name relative to a file, each with an integer id that
 * CppFileObject.resolveFile passes to native code.
 */
package onyx.core.vfs;

public class NameScope
{
	public static final NameScope CHILD = new NameScope("CHILD", 1);
	public static final NameScope DESCENDENT = new NameScope("DESCENDENT", 2);
	public static final NameScope DESCENDENT_OR_SELF = new NameScope("DESCENDENT_OR_SELF", 3);
	public static final NameScope FILESYSTEM = new NameScope("FILESYSTEM", 4);

	private String type;
	private int id;

	private NameScope(String type, int id)
	{
		this.type = type;
		this.id = id;
	}

	public int getID()
	{
		return id;
	}

	/**
	 * Equality and hashing use the type name only, not the integer id.
	 */
	public boolean equals(Object o)
	{
		if(o instanceof NameScope)
			return ((NameScope)o).type.equals(this.type);
		else
			return false;
	}

	public int hashCode()
	{
		return 37 * 17 + (type == null ? 0 : type.hashCode());
	}

	public String toString()
	{
		return "[NameScope:" + type + "]";
	}
}
