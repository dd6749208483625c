package onyx.framework.activeobject;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

import net.jcip.annotations.GuardedBy;

public class Worker{

	/** A task given to Worker(Callable, Promise). */
	public interface Callable {
		void invoke();
	}

	/** Run after the Callable of Worker(Callable, Promise), on the worker's thread. */
	public interface Promise {
		void execute();
	}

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
	
	public Worker(final Callable task, final Promise promise){
		this(new IWorkMessage() {
			@Override
			public void performWork(Worker worker) {
				task.invoke();
			}
		}, promise == null ? null : new IResponse() {
			@Override
			public void respond() {
				promise.execute();
			}
		});
	}

	public Worker(final java.lang.Runnable task){
		this(task, null);
	}

	public Worker(final java.lang.Runnable task, final IResponse response){
		this(new IWorkMessage() {
			@Override
			public void performWork(Worker worker) {
				task.run();
			}
		}, response);
	}

	/** A Caller's exception is logged; the response is triggered either way. */
	public Worker(final Caller task, final IResponse response){
		this(new IWorkMessage() {
			@Override
			public void performWork(Worker worker) {
				try {
					task.call();
				} catch (Exception e) {
					onyx.framework.utils.ErrorLog.getInstance().logError("Worker task failed: " + e);
				}
			}
		}, response);
	}

	public Worker(final IExecutable task, final IResponse response){
		this(new IWorkMessage() {
			@Override
			public void performWork(Worker worker) {
				task.execute();
			}
		}, response);
	}

	/** The owner is told on the worker's thread when the task is done. */
	public Worker(final IWorkMessage task, final IMessageOwner owner){
		this(new IWorkMessage() {
			@Override
			public void performWork(Worker worker) {
				task.performWork(worker);
				if (owner != null) {
					owner.workDone(worker);
				}
			}
		}, (IResponse) null);
	}

	/** The post work runs on the Swing event thread after the task. */
	public Worker(final IWorkMessage task, final IPostWork postWork){
		this(task, postWork == null ? null : new IResponse() {
			@Override
			public void respond() {
				javax.swing.SwingUtilities.invokeLater(new java.lang.Runnable() {
					@Override
					public void run() {
						postWork.postWorkMessage();
					}
				});
			}
		});
	}

	/** The listener is told on the worker's thread when the task is done. */
	public Worker(final IWorkMessage task, final IWorkMessageListener listener){
		this(new IWorkMessage() {
			@Override
			public void performWork(Worker worker) {
				task.performWork(worker);
				if (listener != null) {
					listener.workCompleted(worker);
				}
			}
		}, (IResponse) null);
	}

	/** The second task runs on the worker's thread after the first. */
	public Worker(final IWorkMessage task, final IWorkMessage then){
		this(new IWorkMessage() {
			@Override
			public void performWork(Worker worker) {
				task.performWork(worker);
				if (then != null) {
					then.performWork(worker);
				}
			}
		}, (IResponse) null);
	}

	/** The handler is given the task after it has run, on the worker's thread. */
	public Worker(final Runnable task, final CompletionHandler handler){
		this(new IWorkMessage() {
			@Override
			public void performWork(Worker worker) {
				task.run();
				if (handler != null) {
					handler.onCompletion(task);
				}
			}
		}, (IResponse) null);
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
