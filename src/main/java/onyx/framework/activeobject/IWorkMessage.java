package onyx.framework.activeobject;

/**
 * A task run on a Worker's own thread.
 */
public interface IWorkMessage {

	/**
	 * Gets the Worker running it, so the task can reach that worker.
	 */
	void performWork(Worker worker);
}
