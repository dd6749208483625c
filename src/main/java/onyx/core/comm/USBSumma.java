package onyx.core.comm;

import onyx.framework.utils.DllLoader;

/*
 * Interface to binary DLL for talking to a USB port device.
 */
public class USBSumma 
{
    private static final String NATIVE_LIBRARY = "USBSumma";

    /**
     * loaded is set once at class load; initialize only forces that and reports the result.
     */
    static
    {
        loaded = DllLoader.load(USBSumma.NATIVE_LIBRARY);
    }

	/**
	 * The native library supplies all methods here; calling one when loaded is false throws
	 * UnsatisfiedLinkError, which is why the handlers check loaded first.
	 */
	public native int open(String id,boolean localecho);
  
    /** 
	 * 	Reads data from a USB port.
     * 
     * @param  port  The USB port to read from.
     * 
	 * @return 	A byte array
	 */
	public native byte [] read ( int port) ;

	/** 
	 * Writes new content to USB Port stream
	 * 
	 * @param port - port to write to
	 * @param data - byte array of data to send
	 * @param length - length of data to send
	 */
	public native int write ( int port, byte[] data, int length) ;
	
	/** 
	 * Closes a pre-opened USB port stream
	 * 
	 * @param port port to be closed
	 */
	public native void close (int port) ;

	public native int openprinter(String id,boolean localecho);
  
    /** 
	 * 	Reads data from a USB printer port.
     * 
     * @param  port  The USB printer port to read from.
     * 
	 * @return 	A byte array
	 */
	public native byte [] readprinter ( int port) ;

	/** 
	 * Writes new content to USB Printer Port stream
	 * 
	 * @param port - printer port to write to
	 * @param data - byte array of data to send
	 * @param length - length of data to send
	 */
	public native int writeprinter ( int port, byte[] data, int length) ;
	
	/** 
	 * Closes a pre-opened USB printer port stream
	 * 
	 * @param port port to be closed
	 */
	public native void closeprinter (int port) ;

	/**
	 * Returns the device list text that the handlers pass on to their callers.
	 */
	public native String getDevices();

    public static boolean loaded;
    public static boolean initialize()
    {
        return loaded;
    }
}
