package onyx.framework.activeobject;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ActiveObjectDelegate implements IActiveObjectDelegate {

	/**
	 * Created at class load, so its thread starts on first use of this class and every caller
	 * shares that one thread.
	 */
	private static final IActiveObjectDelegate activeDelegate = new ActiveObjectDelegate("Active Object Singleton");
	
	private final BlockingQueue<MessageWrapper> messageQueue;
	
	private final Thread thread;
	
	/**
	 * Set only by the delegate thread just before running an ActiveMethodGenericActiveMessage, and
	 * cleared by the first queueActiveMethod call it lets through, so only that one call runs
	 * inline.
	 */
	private boolean allowActiveMethodExecution = false;
	
	private static final boolean DEBUG_OUTPUT = false;
	
	/**
	 * Returns the shared delegate whose thread executes the queued active messages
	 * 
	 * @return a singleton instance of IActiveObjectDelegate
	 */
	public static IActiveObjectDelegate getActiveDelegate(){
		return activeDelegate;
	}
	
	/**
	 * Creates an ActiveObjectDelegate and associates it with a new thread
	 * 
	 * @param threadExt is used for the thread name
	 */
	public ActiveObjectDelegate(final String threadExt)
	{
		messageQueue = new LinkedBlockingQueue<MessageWrapper>();
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				runLoop();
			}
		}, "ActiveObject:" + threadExt);
		thread.start();
	}
	
	/**
	 * The main loop For the active object pattern thread
	 * This method will loop until it encounters a TerminateLoop message
	 */
	@SuppressWarnings("all")
	public void runLoop()
	{
		while(true)
		{
			try{
				// Blocks until a message arrives; an interrupt only restarts the wait, so the loop
				// ends only after a TerminateLoop message.
				MessageWrapper item = messageQueue.take();
				
				// let ActiveMethodMessage's run if they are our current msg
				if(item.message instanceof ActiveMethodGenericActiveMessage){
					allowActiveMethodExecution = true;
				}
				// The response fires only after the action returns or throws, so a caller waiting on
				// it sees the action's effects.
				try{
					item.message.performAction();
				}catch (RuntimeException e){
					e.printStackTrace();
				}
				
				// respond to the calling thread to say we are done
				if(item.response != null){
					item.response.respond();
				}
				if(item.message instanceof TerminateLoop){
					break;
				}
			}catch (InterruptedException e)
			{
				continue;
			}
		}
		// nothing else should be in the queue we are done
		ArrayList flush = new ArrayList<MessageWrapper>();
		// Messages queued after the TerminateLoop are dropped unexecuted and their responses never
		// fire.
		messageQueue.drainTo(flush);
	}
	
	/**
	 * Put a message on the queue; the calling thread is released immediately
	 * 
	 * @param message - the message to perform on the delegate thread
	 */
	@Override
	public void performAction(final IActiveMessage message)
	{
		messageQueue.offer(new MessageWrapper(message, null));
	}
	
	/**
	 * Put a message on the queue; the response is triggered once the message has been performed
	 * 
	 * @param message - the message to perform on the delegate thread
	 * @param response - The object to trigger after the message has been performed
	 */
	@Override
	public void performAction(final IActiveMessage message, final IResponse response)
	{
		messageQueue.offer(new MessageWrapper(message, response));
	}
	
	/**
	 * Use to convert a method call into an active method
	 * The check is based on the identity of the current thread.
	 * 		On the first pass, it will queue an ActiveMethodGenericActiveMessage to the delegate and return true
	 * 		On the next pass, from the delegate thread, it will return false
	 * 
	 * @param message - the message containing the method to execute asynchronously
	 * @return true if work was queued on the active delegate instead of actually being executed
	 * 		false if the method should be executed in the current thread
	 */
	@Override
	public boolean queueActiveMethod(final IActiveMessage message)
	{
		// Both checks are needed: a plain message running on this thread must still queue the call
		// rather than run it inline.
		if(Thread.currentThread() == thread && allowActiveMethodExecution){
			allowActiveMethodExecution = false;
			return false;
		}
		// The wrapper marks the message so runLoop sets the flag; when the queued copy calls back
		// in here on the delegate thread, it gets false and runs the body.
		performAction(new ActiveMethodGenericActiveMessage(message) {
			@Override
			public void performAction() {
				message.performAction();
			}
		});
		return true;
	}

	/**
	 * Runs the method on the delegate thread and waits until it has run; returns false, running
	 * nothing, when called on the delegate thread itself.
	 */
	@Override
	public boolean queueSynchronousMethod(final IActiveObjectMethod method)
	{
		if(Thread.currentThread() == thread){
			return false;
		}
		final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
		performAction(new IActiveMessage() {
			@Override
			public void performAction() {
				try {
					method.callActiveMethod();
				} finally {
					done.countDown();
				}
			}
		});
		boolean interrupted = false;
		while(true){
			try{
				done.await();
				break;
			}catch (InterruptedException e){
				interrupted = true;
			}
		}
		if(interrupted){
			Thread.currentThread().interrupt();
		}
		return true;
	}
}
