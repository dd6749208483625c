package onyx.core.comm;

import onyx.framework.utils.DllLoader;

/**
 * This class is a java wrapper for the native USB library.
 */
public class USB {
	/**
	 * Name passed to DllLoader to load the native library.
	 */
	private static final String NATIVE_LIBRARY = "onyxusb";
	public static boolean loaded = false;
	
	static {
		// Loaded once when the class initialises; loaded stays false on failure, and the native
		// methods then cannot be linked.
		USB.loaded = DllLoader.load(NATIVE_LIBRARY);
	}
	
	/**
	 * Opens the USB device with the given name.
	 * @param name usb device name
	 * @param writeOnly open mode flag
	 * @return the handle of the opened device
	 */
	public native int open(String name, boolean writeOnly);

	/**
	 * Reads the data from the USB.
	 * 
	 * @return byte list
	 */
	public native byte[] read(int openHandle);

	
	/**
	 * Writes the data string to the USB.
	 * 
	 * @param handle - The port handle to write to
	 * @param data - the string to write
	 * @param length - The amount of data to write
	 * 
	 * @return the amount of bytes written.
	 */
	public native int write(int handle, byte[] data, int length);

	/**
	 * Releases a handle from open.
	 */
	public native void close(int openHandle);
	
	
	/**
	 * Gets a device connection
	 * @param name
	 * @param sharable
	 * @return the handle of the opened device
	 */
	public native int openprinter(String name, boolean sharable);
	
	
	
	/**
	 * Reads the data from the USB.
	 * 
	 * @return byte list
	 */
	public native byte[] readprinter(int openHandle);

	
	/**
	 * Writes the data string to the USB.
	 * 
	 * @param handle - The port handle to write to
	 * @param data - the string to write
	 * @param length - The amount of data to write
	 * 
	 * @return the amount of bytes written.
	 */
	public native int writeprinter(int handle, byte[] data, int length);

	/**
	 * Releases a handle from openprinter.
	 */
	public native void closeprinter(int openHandle);
	
	/**
	 * Device list as a string; RolandUSBPort reads this through USBXMLParser.
	 */
	public native String getDevices();
	
	/**
	 * @return True, if the library is loaded.  False otherwise.
	 */
	public static boolean initialize() {
		return USB.loaded;
	}
}
