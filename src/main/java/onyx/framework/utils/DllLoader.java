/*
 * Loads a native library by trying up to three file names in an order set by OnyxApp's mode flags.
 * In debug mode it tries the two debug spellings before the plain name. In release mode it tries
 * the plain name first and the debug spellings after it. Each failed attempt is logged at debug
 * level, and the method reports whether any of the names loaded.
 */
package onyx.framework.utils;

import onyx.framework.ui.OnyxApp;

/**
 * Loads native dll libraries, preferring the debug or release build
 * depending on OnyxApp.useDebugDLLs().
 */
public class DllLoader
{    
    /**
     * Loads libraries dynamically at runtime.
     *
	 * @param name Name of library, without extension or _d, to load.
     * @return True if loading succeeded, false otherwise.
     * @throws NullPointerException if argument is null.
     */
	public static boolean load(String name)
    {
		// Java-only mode returns false before any load attempt, so callers must cope with the
		// native library being absent.
		if(OnyxApp.runJavaOnly())
		{
			ErrorLog.getInstance().logError("Unable to load library " +
				"[" + name + "], running in Java only mode.");
			return false;
		}
	
        boolean success = true;
		// Two debug spellings are tried; for "foo" these are "foo_d" and then "food".
		String debugName = name + "_d";
		String debugName2 = name + "d";
        
		// The debug order is foo_d, food, then release foo. The release branch below tries foo,
		// foo_d, then food.
		if (OnyxApp.useDebugDLLs())
        {
            try
            {
                System.loadLibrary(debugName);
            } catch (UnsatisfiedLinkError e0)
            {
                try
                {
                    System.loadLibrary(debugName2);
                } catch (UnsatisfiedLinkError e) {
    				ErrorLog.getInstance().logDebug("Unable to load library -- " + debugName + ": [" + e0.getMessage() + "]," +
    				" [or " + debugName2 + ": " + e.getMessage() + "]");
                    try
                    {
                        System.loadLibrary(name);
        				ErrorLog.getInstance().logDebug("Unable to load requested debug version, loaded release version instead.");
                        
                    } catch (UnsatisfiedLinkError e2)
                    {
        				ErrorLog.getInstance().logDebug("Unable to load library -- " + name + ": " + e2);
                        // success becomes false only after all three names have failed, in either
                        // branch.
                        success = false;
                    }
                }
            }

        } else
        {
            try
            {
                // System.loadLibrary maps the bare name to the platform's file name, so no
                // extension is passed.
                System.loadLibrary(name);                
            } catch (UnsatisfiedLinkError e)
            {
				ErrorLog.getInstance().logDebug("Unable to load library -- " + name + ": " + e.getMessage());
                try
                {
                    System.loadLibrary(debugName);
    				ErrorLog.getInstance().logDebug("Unable to load requested release version, loaded debug version instead.");
                } catch (UnsatisfiedLinkError e0)
                {
                    try
                    {
                        System.loadLibrary(debugName2);
        				ErrorLog.getInstance().logDebug("Unable to load requested release version, loaded debug version instead.");
                    } catch (UnsatisfiedLinkError e2)
                    {
        				ErrorLog.getInstance().logDebug("Unable to load library -- " + name + ": [" + e0.getMessage() + "], " +
                            "[" + e2.getMessage() + "]");
                        success = false;
                    }
                }
            }
        }
        return success;
	}
}
