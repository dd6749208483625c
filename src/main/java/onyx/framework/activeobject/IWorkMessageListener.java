package onyx.framework.activeobject;

/**
 * Told when a Worker's task has been done (on the worker's thread).
 */
public interface IWorkMessageListener {

	/**
	 * Runs on the worker's thread, so slow work here holds that worker up.
	 */
	void workCompleted(Worker worker);
}
