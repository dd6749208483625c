package onyx.framework.messenger;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

// ---------------------------------------------------------------------------

class SubscriberList 
{
	// WeakReference is a pointer that allows the object to be
	//	garbage collected when no other references are pointing
	//	to it. This allows lists of weak references to be cleaned
	//	up when the objects they reference have been collected.
	//	It will also allow unsubscription of objects that haven't
	//	been explicitly unsubscribed.
	private LinkedList<WeakReference<ISubscriber>> subscribers;

	// ---------------------------------------------------------------------------
	
	public SubscriberList()
	{
		subscribers = new LinkedList<WeakReference<ISubscriber>>();
	}


	// ---------------------------------------------------------------------------

	public void addSubscriber(ISubscriber localSubscriber)
	{  
		//	Make sure we don't have a duplicate
		for(WeakReference<ISubscriber> subscriber:subscribers)
		{
			// Entries whose subscriber was collected are skipped; they stay in the list until
			// prune removes them.
			if(subscriber.get() != null)
			{
				// Identity comparison, so an equal but distinct subscriber object is still added.
				if(subscriber.get() == localSubscriber)
					return;
			}
		}

		//	See explanation for WeakReference above
		subscribers.add(new WeakReference<ISubscriber>(localSubscriber));
	}
	
	// ---------------------------------------------------------------------------

	public void removeSubscriber(ISubscriber localSubscriber)
	{ 
		//	Remove object's reference
		Iterator<WeakReference<ISubscriber>> iterator = subscribers.iterator(); 
		WeakReference<ISubscriber> subscriber;
		while(iterator.hasNext())
		{
			subscriber = iterator.next();
			if(subscriber.get() != null)
			{
				// Removes every matching entry, though addSubscriber keeps at most one.
				if(subscriber.get() == localSubscriber)
					iterator.remove(); 
			}
		}
	}

	// ---------------------------------------------------------------------------

	public void publishMessage(Object localSender, Message localMessage)
	{
		ISubscriber subscriber;	
		// A copy is walked, so a subscriber may subscribe or unsubscribe while it receives (as in
		// the layout program when its preferences are accepted).
		for(WeakReference<ISubscriber> ref:new LinkedList<WeakReference<ISubscriber>>(subscribers))
		{
			// The referent is read once into a local so it cannot be collected between the null
			// check and the call.
			if( (subscriber = ref.get()) != null)
				subscriber.receiveMessage(localSender, localMessage);	
		}
	}
		
	// ---------------------------------------------------------------------------

	public boolean prune()
	{
		Iterator<WeakReference<ISubscriber>> iterator = subscribers.iterator(); 
		WeakReference<ISubscriber> subscriber;
		while(iterator.hasNext())
		{
			subscriber = iterator.next();	
			if(subscriber.get() == null)
				iterator.remove(); 
		}

		// True tells the owner this list can be discarded.
		return subscribers.isEmpty();
	}
	
}
