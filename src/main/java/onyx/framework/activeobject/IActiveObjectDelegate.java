package onyx.framework.activeobject;

/**
 * Runs active messages one after another on its own thread.
 */
public interface IActiveObjectDelegate {

	/** Queue the message; the caller returns at once. */
	void performAction(IActiveMessage message);

	/** Queue the message; the response is triggered after it has been performed. */
	void performAction(IActiveMessage message, IResponse response);

	/**
	 * Turns a method call into an active method: true when the call was queued (the caller
	 * returns), false when the caller should run the method body on the current thread.
	 */
	boolean queueActiveMethod(IActiveMessage message);
}
