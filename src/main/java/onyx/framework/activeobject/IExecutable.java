package onyx.framework.activeobject;

/**
 * A task run on a Worker's thread.
 */
public interface IExecutable {

	/**
	 * Takes no arguments, so any state must be held by the implementation.
	 */
	void execute();
}
