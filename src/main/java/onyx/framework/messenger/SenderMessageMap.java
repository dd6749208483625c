package onyx.framework.messenger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

// ---------------------------------------------------------------------------	

class SenderMessageMap 
{
	// WeakReference is a pointer that allows the object to be
	//	garbage collected when no other references are pointing
	//	to it. This allows lists of weak references to be cleaned
	//	up when the objects they reference have been collected.
	//	It will also allow unsubscription of objects that haven't
	//	been explicitly unsubscribed.
	private WeakReference<Object> mySenderRef;

	private HashMap<MessageType, SubscriberList> map;
		
	public SenderMessageMap(Object localSender)
	{
		mySenderRef = new WeakReference<Object> (localSender);		

		map = new HashMap<MessageType, SubscriberList>();
	}

	// ---------------------------------------------------------------------------

	public boolean isForObject(Object localSender)
	{
		Object sender = mySenderRef.get();

		if(sender == null)
			return false;

		// Identity match; a collected sender matches nothing, even a null argument.
		return (sender == localSender);
	}

	// ---------------------------------------------------------------------------

	public void addSubscriber(ISubscriber localSubscriber, MessageType localType)
	{
		if(map.containsKey(localType) == false)
		{
			map.put(localType, new SubscriberList());
		}

		map.get(localType).addSubscriber(localSubscriber);
	}

	// ---------------------------------------------------------------------------

	public void removeSubscriber(ISubscriber localSubscriber, MessageType localType)
	{
		// MESSAGE_TYPE_ALL removes the subscriber from every type's list, not just from
		// subscriptions made with that type.
		if(localType == Message.MESSAGE_TYPE_ALL)
		{
			Set<MessageType> set = map.keySet();

			if(set == null)
				return;

			for(MessageType type:set)
				map.get(type).removeSubscriber(localSubscriber);	
		}
		else
		{
			if(map.containsKey(localType) == false)
				return;

			map.get(localType).removeSubscriber(localSubscriber);	
		}
	}
	
	// ---------------------------------------------------------------------------

	public void publishMessage(Object localSender, Message localMessage)
	{
		// A null sender stands for messages sent through the Messenger singleton.
		if(localSender == null)
		{
			//	Sent by the singleton instance
			localSender = Messenger.ourInstance;
		}

		Object sender = mySenderRef.get();

		if(sender == null)
			return;

		//	Only publish messages from sender and senderless messages
		if( (sender != localSender) && (sender != Messenger.ourInstance) )
			return;

		SubscriberList subscriberList;

		subscriberList = map.get(localMessage.type);
			
		if( subscriberList != null)
			subscriberList.publishMessage(localSender, localMessage);

		// Subscribers to MESSAGE_TYPE_ALL are called after the type-specific ones; one subscribed
		// to both receives the message twice.
		subscriberList = map.get(Message.MESSAGE_TYPE_ALL);
		if( subscriberList != null)
			subscriberList.publishMessage(localSender, localMessage);
	}

	// ---------------------------------------------------------------------------

	public boolean prune()
	{
		//	See explanation for WeakReference above
		Object sender = mySenderRef.get();

		// A collected sender makes the whole map removable, whatever subscribers remain.
		if(sender == null)
			return true;

		Iterator<MessageType> iterator = map.keySet().iterator(); 

		while(iterator.hasNext())
		{
			MessageType type = iterator.next();	

			// Removing through the iterator drops empty subscriber lists without a
			// ConcurrentModificationException.
			if(map.get(type).prune() == true)
				iterator.remove();
		}

		return map.isEmpty();
	}
	
}
