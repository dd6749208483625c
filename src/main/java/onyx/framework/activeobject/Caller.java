package onyx.framework.activeobject;

import java.util.concurrent.Callable;

/**
 * A task run on a Worker's thread that gives a result (ignored by the Worker; an exception it
 * throws is logged).
 */
public interface Caller extends Callable<Object> {

	/**
	 * Returning null is fine, since the Worker ignores the result.
	 */
	@Override
	Object call() throws Exception;
}
