/*
 * Registers a subscriber for one message type from one sender, doing the work inside performAction
 * as an active message. A null sender stands for Messenger.ourInstance. Under a lock on the
 * messenger's map list, it finds or creates the SenderMessageMap for that sender and adds the
 * subscriber to it, where a subscriber already present is ignored.
 */
package onyx.framework.messenger;

import onyx.framework.activeobject.IActiveMessage;

class SubscribeAction implements IActiveMessage
{
	private ISubscriber localSubscriber;
	private Object localSender;
	private MessageType localType;
	final Messenger messenger;

	// ---------------------------------------------------------------------------

	public SubscribeAction(Messenger messenger, ISubscriber localSubscriber, Object localSender, MessageType localType)
	{
		this.messenger = messenger;
		this.localSubscriber = localSubscriber;

		if(localSender == null)
			this.localSender = Messenger.ourInstance;
		else
			this.localSender = localSender;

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
				// The scan does not stop at the first match, so the last matching map wins. A map
				// whose sender has been garbage collected never matches.
				if(messageMap.isForObject(localSender) == true)
					map = messageMap;
			}

			//	If no map existed, create it
			if(map == null)
			{
				map = new SenderMessageMap(localSender);

				messenger.messageMapList.add(map);
			}

			map.addSubscriber(localSubscriber, localType);
		}
	}	
}
