/*
 * Declares the native calls of the GCCUSB library, whose load is tried once when the class is
 * first used.
 */
package onyx.core.comm;

import onyx.framework.utils.DllLoader;

/**
 * 
 * Native USB calls.
 * 
 *
 */
public class GCCUSB
{
	private static final String	NATIVE_LIBRARY	= "GCCUSB";
	public static boolean		loaded			= false;
	
	static
	{
		loaded = DllLoader.load(NATIVE_LIBRARY);
	}
	
	//Callouts
	public native int open(String _id, boolean bidirectional);
	
	public native byte[] read(int handle);
	
	public native int write(int handle, byte[] bytes, int length);
	
	public native void close(int _handle);
	
	public native String getDevices();
	
	public native int openprinter(String _id, boolean bidirectional);
	
	public native byte[] readprinter(int handle);
	
	public native int writeprinter(int handle, byte[] bytes, int length);
	
	public native void closeprinter(int _handle);
	
	/**
	 * Calling it makes sure that load has been tried and tells whether it worked.
	 */
	public static boolean initialize()
	{
		return loaded;
	}
}
