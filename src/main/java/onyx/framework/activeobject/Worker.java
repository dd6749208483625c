package onyx.framework.activeobject;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

import net.jcip.annotations.GuardedBy;

public class Worker{

	private final IWorkMessage task;
	private final IResponse response;
	private final Thread thread;
	private final IActiveObjectDelegate activeDelegate;
	private final Object listenerLock = new Object();
	
	@GuardedBy("listenerLock")
	private LinkedList<IStatusListener> listeners;
	
	private AtomicBoolean cancelled = new AtomicBoolean();
	
	public Worker(final IWorkMessage message){
		this(message, null, null);
	}
	
	public Worker(final IWorkMessage message, final IResponse response){
		this(message, response, null);
	}
	
	public Worker(final IWorkMessage task, final IResponse response, final IStatusListener listener){
		// Status is delivered through the shared delegate, so listeners are always called on that
		// one thread.
		activeDelegate = ActiveObjectDelegate.getActiveDelegate();
		listeners = new LinkedList<IStatusListener>();
		if(listener != null){
			addStatusListener(listener);
		}
		this.task = task;
		this.response = response;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				work();
			}
		}, "WorkerThread - " + task.getClass().toString());
		// The thread starts inside the constructor, so the task may run before the caller's next
		// statement.
		thread.start();
	}
	
	/**
	 * Only sets a flag; the task must poll checkTerminate itself, and the response still fires
	 * after it returns.
	 */
	public void cancel(){
		cancelled.set(true);
	}
	
	public boolean checkTerminate(){
		return cancelled.get();
	}
	
	public void waitForTermination() throws InterruptedException{
		thread.join();
	}
	
	public void sendStatus(final IStatusMessage message){
		// On the caller's thread this queues itself and returns; the queued copy re-enters on the
		// delegate thread and falls through to the loop.
		if(activeDelegate.queueActiveMethod(new IActiveMessage() {
			@Override
			public void performAction() {
				sendStatus(message);
			}
		})){
			return;
		}
		synchronized (listenerLock) {
			for(IStatusListener listener : listeners){
				listener.receiveStatus(message);
			}
		}
	}
	
	public void addStatusListener(final IStatusListener listener){
		synchronized (listenerLock) {
			if(listener != null){
				listeners.add(listener);
			}
		}
	}
	
	/**
	 * Runs the task on the worker thread, then triggers the response
	 */
	final void work()
	{
		// An exception here ends the thread and the response never fires.
		task.performWork(this);
		if(response != null){
			response.respond();
		}
	}
}
