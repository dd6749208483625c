package onyx.framework.activeobject;

/**
 * Receives the status messages of a Worker.
 */
public interface IStatusListener {

	/**
	 * Receives each status report a Worker sends, text through getStatusMessage.
	 */
	void receiveStatus(IStatusMessage message);
}
