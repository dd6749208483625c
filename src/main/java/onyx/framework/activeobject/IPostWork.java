package onyx.framework.activeobject;

import javax.swing.SwingUtilities;

/**
 * Work for the Swing event thread: making one posts its postWorkMessage there.
 */
public abstract class IPostWork {

	public IPostWork() {
		// Queued from the constructor; made off the event thread, it may run before subclass
		// fields are set.
		SwingUtilities.invokeLater(new java.lang.Runnable() {
			@Override
			public void run() {
				postWorkMessage();
			}
		});
	}

	public abstract void postWorkMessage();
}
