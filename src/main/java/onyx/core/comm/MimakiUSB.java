package onyx.core.comm;

import onyx.framework.utils.DllLoader;

/**
 * JNI interface to a native library.
 */
public class MimakiUSB
{
	/**
	 * The filename (minus the extension) of the dll. 
	 */
	public static final String NATIVE_LIBRARY = "mimakiusb";
    
	public static boolean loaded = false;
	
	static
	{
        // Runs once when the class loads; the native methods can be called only if this returned
        // true, otherwise they throw UnsatisfiedLinkError.
        loaded = DllLoader.load( NATIVE_LIBRARY );
	}
    
	/**
	 * This function opens the specified file. 
	 * 
	 * @param fileName		Name of the file to open.
	 * @param isLocal		Is it a local file or something else?
	 * 
	 * @return				An int representing the unique ID for accessing this open file.
	 * 						</br>  -1 means the open failed.  
	 */
	public native int open(String fileName, boolean isLocal);
	
	/**
	 * Function reads all bytes and returns them as a byte array.  If the
	 * returned byte[] has a length of 0, no data was read.  If there is an 
	 * error, the function will return null.
	 * 
	 * @param descriptor	The unique value used to identify the file.
	 * @return				null if failure
	 * 						</br> byte[] with return data in it.
	 */
	public native byte[] read(int descriptor);

	/**
	 * Function writes the length of the data passed from input.
	 * 
	 * @param descriptor	The unique value used to identify the file being written to.
	 * @param data			A byte[] containing the data to write out.
	 * @param length		An integer that determines how much of the data array is written.
	 * 
	 * @return				-1 if an error occurred during write, 0 if function ran fine.
	 */
	public native int write(int descriptor, byte[] data, int length);

	/**
	 * A function to close a previously opened file.
	 * 
	 * @param descriptor	The unique value used to identify the file being closed.  
	 * Pass on -1 all missed items.
	 */
	public native void close(int descriptor);
	
	/**
	 * This function opens the specified printer. 
	 * 
	 * @param name		A string representing the name of the printer to open.
	 * @param isUSB		A boolean, which will be false unless it's an USB printer.
	 * For example, if the printer is Mimaki_MS, then isUSB becomes true.
	 * 
	 * @return			An int which represents a unique ID for accessing the open printer.
	 * -1 means the open failed.  
	 */
	public native int openprinter(String name, boolean isUSB);
	
	/**
	 * This function reads all information recieved once and a while.
	 * But this is totally not working now.
	 * If something is needed to be recived, it is better to use
	 * write function.
	 *  
	 * @param descriptor	The unique ID which is assigned to the printer.
	 * 
	 * @return				null		- returns null if any error occurs
	 * 						byte[] data	- returns all data that is read when no error occurs.
	 * 										When no data can be read at the moment, this will be empty.
	 * 										(which means, does not have 0x00 or 0x01 or 0x02 or 0x03 or 0x04)
	 * 										This function don't return any information.
	 */
	public native byte[] readprinter(int descriptor); 
	
	/**
	 * This function writes something to printer.
	 * If data length is '0', this function tries to send zero byte data.
	 * If something is needed to be recived or confirmed, it is better to use
	 * this function.
	 * There are two types of data transfer, "one is a text" and "the other is a binary".
	 * These data can be written directly into the printer.
	 * 
	 * @param descriptor	The unique value used to identify the file being written to.
	 * @param data			A byte[] containing the data to be sent.
	 * @param length		The length of the data being sent.
	 * 
	 * @return				0 			- when the printer returns with 0x06 which returns ACK or "0x00" or "0x01".
	 * 										All data that needs to be read from the printer is returnd.
	 * 						(-1)		- when a printer returns with 0x15(NAK) which means the printer got
	 * 										a problem and the data has to be sent again. If not, 0x16(SYN)
	 * 										will be returned.
	 * 						(-2)		- when it attempts to write a packet of data that exceeds the size of the
	 * 										internal storage. This will possibly occur on HP draftboards.
	 * 										0x18(CAN) won't be return if this error happens.
	 * 						(-3)		- when the printer does not have the capacity to recieve the data.
	 * 										0x1a(SUB) is returned when constructor is needed to get for
	 * 										processing the time.
	 * 										The data includes "text, command, and settings" which are used
	 * 										to operate the printer, will be send until the printer releases
	 * 										the constructor and gets the data.
	 */
	public native int writeprinter(int descriptor, byte[] data, int length);
	
	/**
	 * This function closes the opened printer.
	 * 
	 * @param descriptor	The value that is used to identify the printer.
	 * 						-1 - will close all printers
	 */
	public native void closeprinter(int descriptor); 
	
	/**
	 * This function gets the name of the device when a USB is connected to a
	 * Mimaki printer.
	 * 
	 * @return				The string containing the names which are divided by
	 * 						the period(".").
	 */
	public native String getDevices(); 

	/**
	 * Reports whether the native library was loaded.
	 *
	 * @return <tt>true</tt> if the library was loaded, <tt>false</tt>
	 * otherwise.
	 */
    public static boolean initialize()
    {
    	// Reports the load result only; it does not try to load the library again.
    	return loaded;
    }
}
