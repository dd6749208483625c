package onyx.framework.activeobject;

/**
 * Told, with the work itself, when an ActiveObject has run.
 */
public interface CompletionHandler {

	/**
	 * Gets the ActiveObject that ran, so its arguments stay readable through getArg.
	 */
	void onCompletion(ActiveObject command);
}
