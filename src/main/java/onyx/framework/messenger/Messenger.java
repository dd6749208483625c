package onyx.framework.messenger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import onyx.framework.activeobject.IActiveMessage;

/**
 * Publish / subscribe by message type. A subscriber subscribes to a type, either for one sender
 * or (sender null) for every sender, and receives each published message of that type on the
 * publishing thread. Senders and subscribers are held weakly.
 */
public class Messenger
{
	/** Stands for "any sender" in the subscription maps. */
	static final Messenger ourInstance = new Messenger();

	/** One map per sender, shared with the subscribe and unsubscribe actions. */
	final LinkedList<SenderMessageMap> messageMapList = new LinkedList<SenderMessageMap>();

	/**
	 * Only ourInstance exists; all use goes through the static methods.
	 */
	private Messenger()
	{
	}

	/** Subscribe to messages of a type from any sender. */
	public static void subscribe(ISubscriber subscriber, MessageType type)
	{
		subscribe(subscriber, null, type);
	}

	/** Subscribe to messages of a type from one sender (null: any sender). */
	public static void subscribe(ISubscriber subscriber, Object sender, MessageType type)
	{
		// perform runs the action at once on the calling thread; nothing is queued.
		ourInstance.perform(new SubscribeAction(ourInstance, subscriber, sender, type));
	}

	/** Unsubscribe from messages of a type (Message.MESSAGE_TYPE_ALL: every type) from any sender. */
	public static void unsubscribe(ISubscriber subscriber, MessageType type)
	{
		unsubscribe(subscriber, null, type);
	}

	/** Unsubscribe from messages of a type from one sender (null: any sender). */
	public static void unsubscribe(ISubscriber subscriber, Object sender, MessageType type)
	{
		ourInstance.perform(new UnsubscribeAction(ourInstance, subscriber, sender, type));
	}

	/** Deliver the message to the subscribers of its type (and of MESSAGE_TYPE_ALL). */
	public static void publish(Object sender, Message message)
	{
		// Set before delivery so subscribers can read it; a message published again keeps the
		// latest sender.
		message.sender = sender;
		ourInstance.deliver(sender, message);
	}

	private void perform(IActiveMessage action)
	{
		action.performAction();
	}

	private void deliver(Object sender, Message message)
	{
		ArrayList<SenderMessageMap> maps;
		synchronized (messageMapList)
		{
			// drop maps whose sender or subscribers have been collected
			Iterator<SenderMessageMap> iterator = messageMapList.iterator();
			while (iterator.hasNext())
			{
				// prune returns true when the map is to be dropped.
				if (iterator.next().prune())
				{
					iterator.remove();
				}
			}
			// Delivery works on this copy, so subscribing during delivery cannot break the loop;
			// maps added meanwhile miss this message.
			maps = new ArrayList<SenderMessageMap>(messageMapList);
		}
		// delivered outside the lock, so subscribers may subscribe or publish in turn
		for (SenderMessageMap map : maps)
		{
			map.publishMessage(sender, message);
		}
	}
}
