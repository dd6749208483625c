/*
 * Sends email through a native library: the class initializer loads the library and registers its
 * native methods once, and the static send call reports any native failure as a logged false
 * result.
 */
package onyx.core.email;

import onyx.framework.utils.DllLoader;
import onyx.framework.utils.ErrorLog;

public class MapiMail
{
	private static boolean loaded = false;

	private static final String NATIVE_LIBRARY = "jemail";
	

	
	// Static constructor
	static
	{
		loaded = DllLoader.load(NATIVE_LIBRARY);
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


    public static boolean sendMail(String strTo, String strSubject, String strBody)
    {
        try
        {
            // If the library did not load or register, this native call throws
            // UnsatisfiedLinkError, which the catch below logs and turns into false.
            return sendMapiMail(strTo, strSubject, strBody);
        } catch (Exception | UnsatisfiedLinkError ex)
        {
            ErrorLog.getInstance().logError(ex.getMessage());
            return false;
        }
    }

    
	/*
	*************************************************************************
	* Private methods
	*************************************************************************
	*/
    
	private static native void RegisterNatives() throws Exception;
	private static native boolean sendMapiMail(String strTo, String strSubject, String strBody) throws Exception;	
}
