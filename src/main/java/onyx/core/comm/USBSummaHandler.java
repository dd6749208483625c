/*
 * Wraps a USBSumma native object, created only when USBSumma.loaded is true, and passes port calls
 * to it. Without it, open returns 0, read returns null and logs an error, write returns the
 * requested size, getDevices returns an empty USBSumma element, and close does nothing. Opening
 * retries after exceptions and logs each attempt and each exception message to the error log.
 */
package onyx.core.comm;

import onyx.framework.utils.ErrorLog;

/**
 * Wrapper for calls to USB DLL.  If the DLL is not loaded, the methods in this class
 * will quitely fail.
 */
public class USBSummaHandler 
{
    private USBSumma summa;
    private static final int MAX_TRIES = 100;

    public USBSummaHandler() 
    {
        USBSumma.initialize();
        if (USBSumma.loaded) summa = new USBSumma();
    }
    
	public int open(String portName, boolean biDirectional) 
	{
		int retVal = 0;
		if (summa != null) 
		{
			retVal = openSafe(portName, biDirectional, 0);
		}
		return retVal;
	}
	
	/**
	 * nTry starts at 1, and an exception retries while nTry is at most MAX_TRIES. At most 101
	 * native calls are made, each one logged, before it returns -1.
	 */
	private int openSafe(String portName, boolean biDirectional, int nTry) 
	{
		int retVal;
		nTry++;
		try {
			ErrorLog.getInstance().logError("Attemtping USBSumma.open(" + portName + biDirectional + ".");
			retVal = summa.open(portName, biDirectional);
			if (nTry > 1) ErrorLog.getInstance().logInfo("Succeeded opening SummaUSB port on try#" + nTry + ".");
		}
		catch (Exception e) {
			ErrorLog.getInstance().logError("Catch Exception for USBSumma.open. Exception: " + e.getMessage() + ".");

			if (nTry <= MAX_TRIES) {
				try {
					Thread.sleep(0);
				} catch (InterruptedException ie) {
					USBSummaHandler.<RuntimeException>throwUnchecked(ie);
				}
				retVal = openSafe(portName, biDirectional, nTry);
			} else {
				ErrorLog.getInstance().logInfo("Last try to open SummaUSB port.  try#" + nTry + ". -> " +  portName);
				retVal = -1;
			}
		}
		return retVal;
	}
	public byte[] read(int handle) 
	{
		byte[] retVal = null;
		if (summa != null) 
		{
			retVal = summa.read(handle);
		}
		else
		{
			ErrorLog.getInstance().logError("USBSumma is null");
		}
		return retVal;
	}
	public int write(int handle, byte[] data, int size) 
	{
		// With no native object the result equals size, so a caller comparing it with size sees no
		// shortfall.
		int retVal = size;
		if (summa != null) retVal = summa.write(handle, data, size);
		return retVal;
	}
	public void close(int handle)
	{
		if (summa != null) summa.close(handle);
	}
	public String getDevices() 
	{
		String retVal = "<USBSumma></USBSumma>";
		if (summa != null) retVal = summa.getDevices();
		return retVal;
	}

	// Lets a checked exception propagate without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> void throwUnchecked(Throwable t) throws T
	{
		throw (T) t;
	}
}
