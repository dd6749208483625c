package onyx.framework.activeobject;

/**
 * An ActiveObject that is also a java.lang.Runnable, e.g. for a Worker with a CompletionHandler.
 */
public abstract class Runnable extends ActiveObject implements java.lang.Runnable {

	/**
	 * Inside this package, write java.lang.Runnable to mean the JDK interface.
	 */
	protected Runnable(Object... args) {
		super(args);
	}
}
