package onyx.framework.messenger;

/**
 * Receives the messages it subscribed to through the Messenger.
 */
public interface ISubscriber
{
	/**
	 * Called on the thread that published; sender is also in message.sender.
	 */
	void receiveMessage(Object sender, Message message);
}
