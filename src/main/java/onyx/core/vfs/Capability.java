package onyx.core.vfs;

/**
 * A thing a file system may be able to do, asked through FileSystem.hasCapability.
 */
public class Capability
{
	private final String name;

	public Capability(String name)
	{
		this.name = name;
	}

	/**
	 * Only the name shows in the text. Because equals is not overridden, two Capability objects
	 * are equal only when they are the same instance.
	 */
	public String toString()
	{
		return "[Capability:" + name + "]";
	}
}
