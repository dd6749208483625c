package onyx.framework.activeobject;

/**
 * A method body handed to IActiveObjectDelegate.queueActiveMethod or queueSynchronousMethod.
 */
public interface IActiveObjectMethod {

	/**
	 * Runs on the delegate's thread or the caller's, depending on what the queue call returned.
	 */
	void callActiveMethod();
}
