package onyx.framework.controls;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Application-wide rendering level: whether previews are drawn in high resolution. Listeners
 * are told when it changes.
 */
public class RenderLevel
{
	private static volatile boolean highRes = true;
	/**
	 * Copy-on-write lets listeners add or remove themselves during notification without a lock.
	 */
	private static final CopyOnWriteArrayList<RenderLevelListener> listeners = new CopyOnWriteArrayList<RenderLevelListener>();

	private RenderLevel()
	{
	}

	public static boolean doHighRes()
	{
		return highRes;
	}

	public static void setHighRes(boolean high)
	{
		// Listeners are told only when the level actually changes.
		if (highRes == high)
			return;
		highRes = high;
		for (RenderLevelListener l : listeners)
			l.renderLevelChanged();
	}

	public static void addListener(RenderLevelListener listener)
	{
		// A listener added twice is still notified once.
		listeners.addIfAbsent(listener);
	}

	public static void removeListener(RenderLevelListener listener)
	{
		listeners.remove(listener);
	}
}
