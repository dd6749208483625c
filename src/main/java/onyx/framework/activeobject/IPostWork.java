package onyx.framework.activeobject;

/**
 * Run on the Swing event thread after a Worker's task.
 */
public interface IPostWork {

	void postWorkMessage();
}
