package onyx.framework.activeobject;

/**
 * A status report sent by a Worker to its listeners.
 */
public interface IStatusMessage {

	/**
	 * The report's text as passed to IStatusListener.receiveStatus.
	 */
	String getStatusMessage();
}
