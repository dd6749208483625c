package onyx.framework.messenger;

/**
 * The type of a message; subscribers subscribe to a type. Types with the same name are equal.
 */
public class MessageType
{
	private final String name;

	public MessageType(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	@Override
	public boolean equals(Object o)
	{
		// Compares names only; a type made with a null name throws here and in hashCode.
		return (o instanceof MessageType) && ((MessageType) o).name.equals(name);
	}

	@Override
	public int hashCode()
	{
		return name.hashCode();
	}

	@Override
	public String toString()
	{
		return name;
	}
}
