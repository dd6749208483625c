/*
 * Asks a native library which Onyx modules are running, loading that library at class
 * initialization under one of two names before the query is made.
 */
package onyx.core.utils;

import onyx.framework.utils.DllLoader;
import onyx.framework.utils.ErrorLog;

public class NativeUtils
{
	private static boolean loaded = false;


	// Static constructor
	static
	{
		loaded = DllLoader.load("onxkeyjni");
		// The second library name is tried only when the first one fails to load.
		if (loaded == false)
		    loaded = DllLoader.load("onxjni");
		
		if (loaded == true)
		{
			try
			{
				RegisterNatives();
			} catch (Exception | UnsatisfiedLinkError ex)
			{
				loaded = false;
			}
		}
	}


    public static String getRunningOnyxModules()
    {
        try
        {
            return areOnyxModulesRunning();
        } catch (Exception ex)
        {
            ErrorLog.getInstance().logError(ex.getMessage());
            // Callers receive null when the native query threw an exception, after its message is
            // logged.
            return null;
        }
    }

    
	/*
	*************************************************************************
	* Private methods
	*************************************************************************
	*/
    
	private static native void RegisterNatives() throws Exception;
	private static native String areOnyxModulesRunning() throws Exception;	
}
