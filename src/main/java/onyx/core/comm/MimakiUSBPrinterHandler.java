/*
 * Wraps the MimakiUSB native calls behind a handle-based API and falls back to fixed results when
 * the library did not load. In that case open returns 0, read returns null, write reports the full
 * length, close does nothing and getDevices returns an empty usb element. open retries a native
 * open that throws.
 */
package onyx.core.comm;

/**
 * 
 * Interface to the Mimaki USB dll
 * 
 *
 */
public class MimakiUSBPrinterHandler 
{

	private MimakiUSB						usb;
	private static final int				MAX_TRIES		= 100;
	
	public MimakiUSBPrinterHandler()
	{
		MimakiUSB.initialize();
		// usb stays null when loading failed, and every method checks for that.
		if(MimakiUSB.loaded) usb = new MimakiUSB();
	}

	public int open(String portName, boolean _bidirectional)throws InterruptedException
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
	 * Recursive retry: tries is counted before each attempt, so a start at 0 allows 101 attempts
	 * before -1 is returned. Thread.sleep(0) only yields between attempts.
	 */
	private int openSafe(String portName, boolean _bidirectional,int tries) throws InterruptedException
	{
		int handle = -1;
		tries++;
		try
		{
			handle = usb.open(portName,_bidirectional);
			return handle;
		}
		catch (Exception e)
		{
			if (tries <= MAX_TRIES)
			{
				Thread.sleep(0);
				return openSafe(portName,_bidirectional,tries);
			}
		}
		
		return handle;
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
			return usb.getDevices();
		return "<usb></usb>";
	}
}
