package onyx.framework.ui;

import javax.swing.UIManager;

import onyx.framework.utils.ErrorLog;

/**
 * Switches the Swing look and feel.
 */
public class LookAndFeelManager
{
	/** Use the platform's own look and feel. */
	public static void setNativeLookAndFeel()
	{
		setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
	}

	/** Use the cross-platform (Metal) look and feel. */
	public static void setCrossPlatformLookAndFeel()
	{
		setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
	}

	private static void setLookAndFeel(String className)
	{
		try
		{
			UIManager.setLookAndFeel(className);
		}
		catch (Exception e)
		{
			// A failure is only logged and not passed on to the caller.
			ErrorLog.getInstance().logError("Unable to set look and feel " + className + ": " + e);
		}
	}
}
