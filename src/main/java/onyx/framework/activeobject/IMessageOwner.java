package onyx.framework.activeobject;

/**
 * The owner of a Worker's task: told when the work is done.
 */
public interface IMessageOwner {

	/** The work has been done (called on the worker's thread). */
	void workDone(Worker worker);

	/** The owner no longer wants to hear about the work. */
	void dissociate();
}
