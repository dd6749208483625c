/*
 * Removes a subscriber from one sender's message type as an active message, with a null sender
 * standing for Messenger.ourInstance. It takes the same lock on the messenger's map list as the
 * subscribe action, looks up the sender's map, and does nothing when no map exists, so it never
 * creates one.
 */
package onyx.framework.messenger;

import onyx.framework.activeobject.IActiveMessage;

class UnsubscribeAction  implements IActiveMessage
{
	private ISubscriber localSubscriber;
	private Object localSender;
	private MessageType localType;
	final Messenger messenger;

	// ---------------------------------------------------------------------------

	public UnsubscribeAction(Messenger messenger, ISubscriber localSubscriber, Object localSender, MessageType localType)
	{
		this.messenger = messenger;
		this.localSubscriber = localSubscriber;

		if(localSender == null)
			this.localSender = Messenger.ourInstance;
		else
			this.localSender = localSender;

		// Passing Message.MESSAGE_TYPE_ALL as the type removes the subscriber from every type held
		// in the sender's map.
		this.localType = localType;
	}

	// ---------------------------------------------------------------------------

	public void performAction()
	{
		SenderMessageMap map = null;

		synchronized(messenger.messageMapList)
		{	
			//  Find "map" for "localSender"
			for(SenderMessageMap messageMap:messenger.messageMapList)
			{
				if(messageMap.isForObject(localSender) == true)
					map = messageMap;
			}

			//	Remove subscriber from the map
			if(map != null)
				map.removeSubscriber(localSubscriber, localType);
		}
	}
}
