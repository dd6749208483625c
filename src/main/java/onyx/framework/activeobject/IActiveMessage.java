package onyx.framework.activeobject;

/**
 * A unit of work performed on an active object's thread.
 */
public interface IActiveMessage {

	/**
	 * Runs on the delegate's thread, one message at a time in queue order.
	 */
	void performAction();
}
