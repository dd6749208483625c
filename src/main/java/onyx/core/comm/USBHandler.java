/*
 * Passes port calls through to a USB native object, which is created only when USB.loaded is true
 * after USB.initialize. With no native object each call returns a fixed value instead: open 0,
 * read null, write the requested size, getDevices an empty usb element, and close does nothing.
 * When an open attempt throws, openSafe calls itself again with a growing try count.
 */
package onyx.core.comm;

import onyx.framework.utils.ErrorLog;

/**
 * Wrapper for calls to USB DLL.  If the DLL is not loaded, the methods in this class
 * will quitely fail.
 */
public class USBHandler 
{
    private USB usb;
    private static final int MAX_TRIES = 100;

    public USBHandler() 
    {
        USB.initialize();
        if (USB.loaded) usb = new USB();
    }
    
	public int open(String portName, boolean biDirectional) 
	{
		int retVal = 0;
		if (usb != null) 
		{
			retVal = openSafe(portName, biDirectional, 0);
		}
		return retVal;
	}
	
	/**
	 * nTry counts attempts from 1, and an exception retries while nTry is at most MAX_TRIES. That
	 * allows up to 101 native calls before it logs and returns -1.
	 */
	private int openSafe(String portName, boolean biDirectional, int nTry) 
	{
		int retVal;
		nTry++;
		try {
			retVal = usb.open(portName, biDirectional);
			if (nTry > 1) ErrorLog.getInstance().logInfo("Succeeded opening USB port on try#" + nTry + ".");
		}
		catch (Exception e) {
			if (nTry <= MAX_TRIES) {
				try {
					Thread.sleep(0);
				} catch (InterruptedException ie) {
					USBHandler.<RuntimeException>throwUnchecked(ie);
				}
				retVal = openSafe(portName, biDirectional, nTry);
			} else {
				ErrorLog.getInstance().logInfo("Last try to open USB port.  try#" + nTry + ". -> " +  portName);
				retVal = -1;
			}
		}
		return retVal;
	}
	public byte[] read(int handle) 
	{
		byte[] retVal = null;
		if (usb != null) retVal = usb.read(handle);
		return retVal;
	}
	public int write(int handle, byte[] data, int size) 
	{
		int retVal = size;
		if (usb != null) retVal = usb.write(handle, data, size);
		return retVal;
	}
	public void close(int handle)
	{
		if (usb != null) usb.close(handle);
	}
	public String getDevices() 
	{
		String retVal = "<usb></usb>";
		if (usb != null) retVal = usb.getDevices();
		return retVal;
	}

	// Lets a checked exception propagate without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> void throwUnchecked(Throwable t) throws T
	{
		throw (T) t;
	}
}
