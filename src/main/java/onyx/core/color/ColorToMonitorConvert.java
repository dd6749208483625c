package onyx.core.color;

import java.awt.color.ColorSpace;

import onyx.framework.color.IColorToMonitorConvert;
import onyx.framework.persistence.ByteArrayDO;
import onyx.framework.persistence.DataTree;
import onyx.framework.persistence.XMLDataTreeStrategy;
import onyx.framework.utils.ErrorLog;
import onyx.printer.IMediaGroup;

public class ColorToMonitorConvert implements IColorToMonitorConvert
{
	/**
	 * Guards native registration and native creation across threads.
	 */
	private static final Object lock = new Object();
	
	/**
	 * A link failure is caught and recorded in nativeBindingsLoaded, so create() returns null and
	 * does not throw.
	 */
	static
	{
		try
		{
			synchronized (lock)
			{
				RegisterNatives();
			}
			// This static assignment comes after the field declaration in the text, but the flag
			// has no initializer, so the value set here is kept.
			nativeBindingsLoaded = true;
		}
		catch (UnsatisfiedLinkError ex)
		{
			ErrorLog.getInstance().logError("ColorToMonitorConvert native bindings could not be loaded.");
			nativeBindingsLoaded = false;
		}
	}
	
	private final long nativeObjectID;
	private static boolean nativeBindingsLoaded;
	
	/**
	 * Private constructor, called from the create method.
	 * @param nativeID
	 */
	private ColorToMonitorConvert(long nativeID)
	{
		this.nativeObjectID = nativeID;
	}

	/**
	 * Retrieves the output ColorSpace of the native object created in the create method,
	 * or null if there is none.
	 */
	public ColorSpace getOutputColorSpace()
	{
		ConvertColorSpace cs = getOutputColorSpace(nativeObjectID);
		if (cs != null)
		{
			return cs.getColorSpace();
		}
		return null;
	}
	
	/**
	 * Gets the source ColorSpace.
	 * @return ColorSpace for input to the ColorConvert object.
	 */
	public ColorSpace getSourceColorSpace()
	{
		ConvertColorSpace cs = getSourceColorSpace(nativeObjectID);
		if  (cs != null)
		{
			return cs.getColorSpace();
		}
		return null;
	}
	
	/**
	 * Converts the byte data from the source ColorSpace to the output ColorSpace.
	 * @param data - The bytes to convert.
	 * @param outBytes - [OUT] The byte data converted to the output ColorSpace.  This array
	 * 		must be preallocated to hold the resulting data.
	 * @param outputLength - The size of the array to convert.
	 */
	public void convert(byte[] data, byte[] outBytes, int outputLength)
	{
		convert(nativeObjectID, data, outBytes, outputLength);
	}

	@Override
	protected void finalize() throws Throwable
	{
		release(nativeObjectID);
		super.finalize();
	}
    
	/**
	 * Instance-synchronized, so calls on one converter never overlap; separate converters can
	 * still run at the same time.
	 */
	synchronized private native void convert(long rcbID, byte[] data, byte[] outBytes, int outputLength);
	synchronized private native ConvertColorSpace getOutputColorSpace(long rcbID);
	synchronized private native ConvertColorSpace getSourceColorSpace(long rcbID);
	synchronized private native void release(long rcbID);
    private static native long Create(byte[] byteArray);
    
	/**
	 * Constructs a ColorToMonitorConvert object and prepares it for subsequent calls to {@link #convert}.
	 * <P>
	 * @param printerName - The name of the actual printer.
	 * @param mediaGroup - The group tag name of the media currently loaded.
	 * @param mediaName - The name of the media being printed.
	 * @param quality - The level of print quality settings.
	 * @param monitorProfile - The name of the monitor profile to use.
	 * @param softProof - Whether to enable SoftProofing when creating this object.
	 * @return the ColorToMonitorConvert object, or null if it could not be created.
	 * @see #getOutputColorSpace
	 * @see #convert
	 */
	public static ColorToMonitorConvert create(String printerName, String mediaGroup, 
			String mediaName, String quality, String monitorProfile, boolean softProof)
	{
		//Abort if the natives are missing or an argument is null.
		if (!nativeBindingsLoaded)
			return null;
		// monitorProfile is not null-checked; it is passed straight to addNode.
		if (printerName == null || mediaGroup == null || mediaName == null 
				|| quality == null)
		{
			return null;
		}
		
		DataTree ccxDataTree = new DataTree("ColorConvertRequest");
		
		ccxDataTree.addNode("printer", printerName);
		
		if (!mediaGroup.equalsIgnoreCase(IMediaGroup.DEFAULT_GROUP_DISPLAYNAME))
		{
			ccxDataTree.addNode("media", mediaName+" ["+mediaGroup+"]");
		}
		else
		{
			ccxDataTree.addNode("media", mediaName);
		}
		ccxDataTree.addNode("mode", quality);
		// Unlike ColorConvert, this request has no colour-profile branches; it carries only the
		// monitor profile and the soft-proof flag.
		ccxDataTree.addNode("monitor_profile", monitorProfile);
		ccxDataTree.addNode("profile_enabled", Boolean.toString(softProof));
		
		//Now try to actually create native object.
		try
		{
			ByteArrayDO tempDataContainer = new ByteArrayDO();
			ccxDataTree.storeDataTree(tempDataContainer, new XMLDataTreeStrategy());
			long nativeID;
			synchronized (lock)
			{
				nativeID = Create(tempDataContainer.getByteArray());
			}

			return new ColorToMonitorConvert(nativeID);
		}
		catch (Exception e)
		{
			ErrorLog.getInstance()
				.logError("ColorToMonitorConvert could not create a native ColorToMonitorConvert object. - "
						+e.getMessage());
		}
		return null;
	}
    
    /**
     * Registers the native methods found in this class.
     */
    private static native void RegisterNatives();
}
