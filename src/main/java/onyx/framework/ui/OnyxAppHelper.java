package onyx.framework.ui;

/**
 * Typed access to the application's system properties (OnyxApp.getProperty). A property that is
 * not yet set is stored with the given default, as OnyxApp.getProperty(name, default) does.
 */
public class OnyxAppHelper
{
	public static boolean getBoolProperty(String name, boolean defaultValue)
	{
		// Any text other than "true", in any case, reads as false, not as the default.
		return Boolean.parseBoolean(OnyxApp.getProperty(name, String.valueOf(defaultValue)));
	}

	public static int getIntProperty(String name, int defaultValue)
	{
		String value = OnyxApp.getProperty(name, String.valueOf(defaultValue));
		try
		{
			// Surrounding spaces are allowed. Text that is not an int returns the default, and
			// this method leaves the stored text as it is.
			return Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	public static double getDoubleProperty(String name, double defaultValue)
	{
		String value = OnyxApp.getProperty(name, String.valueOf(defaultValue));
		try
		{
			// Double.parseDouble also accepts forms such as "1e3", "NaN" and "Infinity".
			return Double.parseDouble(value.trim());
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	public static void setProperty(String name, boolean value)
	{
		OnyxApp.setProperty(name, String.valueOf(value));
	}

	public static void setProperty(String name, int value)
	{
		OnyxApp.setProperty(name, String.valueOf(value));
	}

	public static void setProperty(String name, double value)
	{
		OnyxApp.setProperty(name, String.valueOf(value));
	}
}
