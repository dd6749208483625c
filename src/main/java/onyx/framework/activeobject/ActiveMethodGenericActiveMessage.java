package onyx.framework.activeobject;

/**
 * Wraps the message of an active method call; when the delegate thread runs it, the method is
 * let through once on that thread.
 */
abstract class ActiveMethodGenericActiveMessage implements IActiveMessage {
	/**
	 * The caller's message; subclasses decide how it reaches the delegate thread.
	 */
	protected final IActiveMessage message;

	ActiveMethodGenericActiveMessage(IActiveMessage message) {
		this.message = message;
	}
}
