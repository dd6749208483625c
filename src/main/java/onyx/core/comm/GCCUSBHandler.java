/*
 * Forwards USB calls to GCCUSB when its library loaded and otherwise answers fixed values: handle
 * 0, null reads, the requested length for writes and an empty device list.
 */
package onyx.core.comm;

import onyx.framework.utils.ErrorLog;

/**
 * 
 * Interface to the GCC USB dll
 * 
 *
 */
public class GCCUSBHandler 
{

	private GCCUSB						usb;
	private static final int				MAX_TRIES		= 100;
	
	public GCCUSBHandler()
	{
		GCCUSB.initialize();
		// usb stays null when the library did not load, and every method checks it.
		if(GCCUSB.loaded) usb = new GCCUSB();
	}

	public int open(String portName, boolean _bidirectional)
	{
		int handle = 0;
		if (usb != null)
		{
			//Retry the native open while it fails
			return openSafe(portName,_bidirectional, 0);
		}
		return handle;
	}
	
	/**
	 * Counts calls in tries: a native exception is retried until the 101st call, which logs and
	 * returns -1, so a failing device gets at most 101 attempts.
	 */
	private int openSafe(String portName, boolean _bidirectional,int tries)
	{
		try
		{
			int handle = -1;
			tries++;
			try
			{
				handle = usb.open(portName,_bidirectional);
				if(tries>1)ErrorLog.getInstance().logInfo("Succeeded opening USB port on try#" + tries + ".");
				return handle;
			}
			catch (Exception e)
			{
				if (tries <= MAX_TRIES)
				{
					Thread.sleep(0);
					return openSafe(portName,_bidirectional,tries);
				}
				else ErrorLog.getInstance().logInfo("Last try to open USB port.  try#" + tries + ". -> " + portName);
			}
			
			return handle;
		}
		catch (Throwable t)
		{
			// Any other throwable, such as an interruption during the sleep, passes on unchanged
			// though undeclared.
			throw sneakyThrow(t);
		}
	}

	public byte[] read(int handle)
	{
		byte bytes[] = null;
		if (usb != null)
			bytes = usb.read(handle);
		return bytes;
	}
	
	public int write(int handle, byte[] bytes, int length)
	{
		if (usb != null) 
			length = usb.write(handle,bytes,length);
		return length;
	}

	public void close(int handle)
	{
		if (usb != null)
			usb.close(handle);
	}
	
	public String getDevices()
	{
		if (usb != null)
		{
			String devices = usb.getDevices();
			ErrorLog.getInstance().logError("GCCUSBHandler " + devices);
			return devices; 
		}
		return "<usb></usb>";
	}
	
	//Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
	{
		throw (T) t;
	}
}
