/*
 * Gives Java code a static entry point to a native routine that prints an ink channel swatch. The
 * static initializer loads the native library and registers its methods once, when the class is
 * first initialized. A load or registration failure is logged, not thrown.
 */
package onyx.mediamanager.flexinkconfig;

import onyx.framework.utils.DllLoader;
import onyx.framework.utils.ErrorLog;

public class FlexInkConfigUtils
{
    private static final String NATIVE_LIBRARY = "OnxJNI";
    
    private static native void RegisterNatives();
    private static native boolean PrintInkChannelSwatch(String printerName, String paperHandling, String paperSize, 
    													String mediaSize, String imagePath, 
														double width, double height, int channel, 
														boolean useCurrentPrinterState, boolean printPhotometric, 
														boolean printFullSwatch, int channelIndex,
														boolean printInkFlowSwatch,	String inkConfigName);
    /**
     * Passes every argument unchanged to the native routine and returns its boolean result.
     */
    public static boolean SubmitInkChannelSwatch(String printerName, String paperHandling, String paperSize, 
			String mediaSize, String imagePath, 
			double width, double height, int channel, 
			boolean useCurrentPrinterState, boolean printPhotometric, 
			boolean printFullSwatch, int channelIndex,
			boolean printInkFlowSwatch, String inkConfigName)
    {
		return PrintInkChannelSwatch(printerName, paperHandling, paperSize, mediaSize, 
									 imagePath, width, height, channel, 
									 useCurrentPrinterState, printPhotometric, 
									 printFullSwatch, channelIndex, 
									 printInkFlowSwatch, inkConfigName);
    }
    
    static
    {
        // RegisterNatives runs only when the loader reports success.
        if( DllLoader.load(NATIVE_LIBRARY) )
        {
        	try
        	{
        		// bind the native methods of this class in the loaded library
	            RegisterNatives();
	        }
	        catch (Exception | UnsatisfiedLinkError e)
	        {
	            // Only the message is logged, and class initialization still completes.
	            ErrorLog.getInstance().logError(e.getMessage());
	        }
        }
    }
}
