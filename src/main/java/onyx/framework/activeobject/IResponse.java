package onyx.framework.activeobject;

/**
 * Triggered when a piece of work has been done.
 */
public interface IResponse {

	/**
	 * Triggered only after the work is done; CompoundResponse chains two.
	 */
	void respond();
}
