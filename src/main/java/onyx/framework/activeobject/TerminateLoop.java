package onyx.framework.activeobject;

/**
 * Queued to an ActiveObjectDelegate to end its loop; the messages still queued are dropped.
 */
public class TerminateLoop implements IActiveMessage {

	/**
	 * Performing it has no effect; only its arrival in the delegate's queue ends the loop.
	 */
	@Override
	public void performAction() {
		// the delegate's loop ends after this message
	}
}
