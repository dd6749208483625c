/*
 * Wraps the GCCUSB native class for opening, reading, writing and closing printer handles and for
 * listing devices. The constructor initializes the library and creates the GCCUSB instance only if
 * it loaded; otherwise usb stays null and each method falls back: open returns 0, read returns
 * null, write reports all nSize bytes as written, close does nothing and getDevices returns an
 * empty usb element.
 */
package onyx.core.comm;

import onyx.framework.utils.ErrorLog;

/** class that handles the GCC USB printer communication */
public class GCCUSBPrinterHandler
{
    private GCCUSB usb;
    private static final int MAX_TRIES = 100;
    
    public GCCUSBPrinterHandler() 
    { 
        GCCUSB.initialize();
        
        if (GCCUSB.loaded) usb = new GCCUSB();
    }
    
    /** @return handle, -1 if opening failed after all tries, 0 if the native library is not loaded
     */
    public int open(String deviceName,boolean isBiDirectional) 
    { 
        if (usb != null) {
            return openSafe(deviceName,isBiDirectional, 0);
        }
        else
            return 0;
    }
    /**
     * Retries by recursion after any exception: tries is 1 on the first attempt and a failure
     * retries while tries <= MAX_TRIES, so up to 101 attempts are made; the 101st failure finds
     * 101 > 100, logs and falls through to return -1.
     */
    private int openSafe(String deviceName,boolean isBiDirectional, int tries) {
        tries++;
        try {
            int ret = usb.openprinter(deviceName,isBiDirectional);
            if (tries > 1) {
                ErrorLog.getInstance().logInfo("Succeeded opening USB port on try#"+tries+".");
            }
            return ret;
        } catch (Exception ex) {
            if (tries <= MAX_TRIES) {
                try {
                    // Sleeping zero ms adds no delay between attempts; an InterruptedException
                    // here is rethrown unchecked and ends the retries.
                    Thread.sleep(0);
                } catch (InterruptedException ie) {
                    throw sneakyThrow(ie);
                }
                return openSafe(deviceName, isBiDirectional, tries);
            }
            ErrorLog.getInstance().logInfo("Last try to open USB port.  try#" + tries + ". -> " + deviceName);
        }

        return -1;
    }
    
    public byte [] read(int nHandle)
    { 
        if (usb != null)
            return usb.readprinter(nHandle); 
        else
            return null;
    }
    
    public int write(int nHandle, byte [] pData, int nSize)
    { 
        if (usb != null)
            return usb.writeprinter(nHandle, pData, nSize); 
        else
            return nSize;
    }
    public void close(int nHandle)
    { 
        if (usb != null)
            usb.closeprinter(nHandle); 
    }
    
    public String getDevices() { 
        if (usb != null) {
            String s = usb.getDevices();
            ErrorLog.getInstance().logError("GCCUSBPrinterHande " + s);
            return s;
        }
        else {
            return new String("<usb></usb>"); // empty device list
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
