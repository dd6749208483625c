package onyx.framework.activeobject;

/**
 * A queued active message with the response to trigger after it (or null).
 */
class MessageWrapper {
	/**
	 * Kept together so the response stays tied to its message through the queue.
	 */
	final IActiveMessage message;
	final IResponse response;

	MessageWrapper(IActiveMessage message, IResponse response) {
		this.message = message;
		this.response = response;
	}
}
