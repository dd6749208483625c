/*
 * Forwards printer open, read, write, close and device listing to a native MutohUSB object that
 * exists only when MutohUSB.initialize leaves the library loaded. Without that object each call
 * does nothing or returns a fallback value. Opening retries recursively, so a port that keeps
 * failing gets up to 101 attempts.
 */
package onyx.core.comm;

import onyx.framework.utils.ErrorLog;

/**
 * Wrapper around the native Mutoh USB interface.
 */
public class MutohUSBPrinterHandler
{
	/**
	 * Null when the native library did not load; each public method tests it before calling
	 * through.
	 */
	private MutohUSB usb;
	private static final int MAX_TRIES = 100;
	
	public MutohUSBPrinterHandler()
	{
		
		MutohUSB.initialize();
		if(MutohUSB.loaded)
			usb = new MutohUSB();
	}
	
	public int open(String name, boolean bidirectional)
	{
		
		if(usb != null)
			return openSafe(name, bidirectional, 0);
		
		return 0;
	}
	
	/**
	 * Tries to open the printer, retrying on failure until MAX_TRIES is exceeded.
	 */
	private int openSafe(String name, boolean bidirectional, int tries)
	{
		tries++;
		try
		{
			int handleID = usb.openprinter(name, bidirectional);
			if(tries > 1)
				ErrorLog.getInstance().logInfo("Succeeded opening USB port on try#" + tries + ".");
			
			return handleID;
		}
		catch(Exception e)
		{
			// tries counts attempts so far, including this one: failures 1 through 100 recurse,
			// and the 101st failure returns -1.
			if(tries <= MAX_TRIES)
			{
				try
				{
					Thread.sleep(0L);
				}
				catch(InterruptedException ie)
				{
					throw sneakyThrow(ie);
				}
				return openSafe(name, bidirectional, tries);
			}
			ErrorLog.getInstance().logInfo("Last try to open USB port.  try#" + tries + ". -> " + name);
			return -1;
		}
	}
	
	public byte[] read(int handleID)
	{
		if(usb != null)
			return usb.readprinter(handleID);
		
		return null;
	}
	
	public int write(int handleID, byte[] data, int length)
	{
		if(usb != null)
			return usb.writeprinter(handleID, data, length);
		
		// Without the native object the full length is reported as written.
		return length;
	}
	
	public void close(int handleID)
	{
		if(usb != null)
			usb.closeprinter(handleID);
	}
	
	public String getDevices()
	{
		if(usb != null)
		{
			String d = usb.getDevices();
			
			ErrorLog.getInstance().logError("MutohUSBPrinterHande " + d);
			
			return d;
		}
		
		return ("<usb></usb>");
	}
	
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
	
}//end class MutohUSBPrinterHandler
