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

	/** As queueActiveMethod(IActiveMessage), for a method body given as a Runnable. */
	default boolean queueActiveMethod(final java.lang.Runnable method) {
		// Qualified because this package has its own Runnable class, which would otherwise be
		// meant.
		return queueActiveMethod(new IActiveMessage() {
			@Override
			public void performAction() {
				// When the call returns false this wrapper is dropped and the caller runs the body
				// itself.
				method.run();
			}
		});
	}

	/** As queueActiveMethod(IActiveMessage), for a method body given as an IActiveObjectMethod. */
	default boolean queueActiveMethod(final IActiveObjectMethod method) {
		// The boolean passes straight through, so the caller still learns whether to run the body.
		return queueActiveMethod(new IActiveMessage() {
			@Override
			public void performAction() {
				method.callActiveMethod();
			}
		});
	}

	/**
	 * Runs the method on the delegate's thread and waits for it: true when it has been run
	 * there (the caller returns), false when the caller already is on that thread and should
	 * run the body itself.
	 */
	boolean queueSynchronousMethod(IActiveObjectMethod method);
}
