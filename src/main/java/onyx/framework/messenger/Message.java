package onyx.framework.messenger;

/**
 * A message published through the Messenger; its type selects the subscribers.
 */
public class Message
{
	/** Subscribing to this type receives messages of every type. */
	public static final MessageType MESSAGE_TYPE_ALL = new MessageType("onyx.framework.messenger.MESSAGE_TYPE_ALL");

	/**
	 * Fixed at creation; sender is the only field Messenger.publish changes.
	 */
	public final MessageType type;

	/** The object that published the message (set by Messenger.publish). */
	public Object sender;

	public Message(MessageType type)
	{
		this.type = type;
	}

	public MessageType getType()
	{
		return type;
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + "[" + type + "]";
	}
}
