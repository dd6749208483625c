/*
 * Passes printer port calls to the printer variants of a USB native object, which exists only when
 * USB.loaded is true after USB.initialize. Device listing uses the same getDevices call. Without
 * the native object, open returns 0, read null, write the requested size, getDevices an empty usb
 * element, and close does nothing.
 */
package onyx.core.comm;

import onyx.framework.utils.ErrorLog;

/**
 * Wrapper for calls to USB DLL.  If the DLL is not loaded, the methods in this class
 * will quitely fail.
 */
public class USBPrinterHandler 
{
    private USB usb;
    private static final int MAX_TRIES = 100;

    public USBPrinterHandler() 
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
	 * Each exception from openprinter retries with a higher count. With MAX_TRIES at 100, the
	 * 101st failure logs and returns -1.
	 */
	private int openSafe(String portName, boolean biDirectional, int nTry) 
	{
		int retVal;
		nTry++;
		try {
			retVal = usb.openprinter(portName, biDirectional);
			if (nTry > 1) ErrorLog.getInstance().logInfo("Succeeded opening USB port on try#" + nTry + ".");
		}
		catch (Exception e) {
			if (nTry <= MAX_TRIES) {
				try {
					Thread.sleep(0);
				} catch (InterruptedException ie) {
					USBPrinterHandler.<RuntimeException>throwUnchecked(ie);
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
		if (usb != null) retVal = usb.readprinter(handle);
		return retVal;
	}
	/**
	 * When the native object is missing the result equals size, so a caller comparing it with size
	 * sees no shortfall.
	 */
	public int write(int handle, byte[] data, int size) 
	{
		int retVal = size;
		if (usb != null) retVal = usb.writeprinter(handle, data, size);
		return retVal;
	}
	public void close(int handle)
	{
		if (usb != null) usb.closeprinter(handle);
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
