package onyx.core.color;

import java.awt.color.ColorSpace;
import java.util.Vector;

import onyx.core.source.colormanagement.CCXData;
import onyx.core.source.colormanagement.ICCProfile;
import onyx.core.source.colormanagement.PureHues;
import onyx.framework.color.IColorConvert;
import onyx.framework.persistence.ByteArrayDO;
import onyx.framework.persistence.DataTree;
import onyx.framework.persistence.XMLDataTreeStrategy;
import onyx.framework.utils.ErrorLog;
import onyx.printer.IMediaGroup;

/**
 * Java handle for one native colour converter. The native memory stays allocated until release()
 * is called or the object is finalized.
 */
public class ColorConvert implements IColorConvert
{
	/**
	 * Opaque handle returned by Create(); every native call passes it back.
	 */
	private final long nativeObjectID;
	
	/**
	 * Set once the native handle has been freed, so it is freed only once.
	 */
	private boolean released = false;
	
	/**
	 * The natives are registered when the class loads. A link failure here is not caught, unlike
	 * in ColorToMonitorConvert.
	 */
	static
	{
		RegisterNatives();
	}
	
	/**
	 * Private constructor, called from the create method.
	 * @param nativeID
	 */
	private ColorConvert(long nativeID)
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
	 * Converts the given data using the native object, passing along the given ColorSpace.
	 */
	public short[] convert(short[] data, ColorSpace cs)
	{
		// The ColorSpace is turned into the plain-field ConvertColorSpace form before it crosses
		// into native code.
		return convert(nativeObjectID, data, new ConvertColorSpace(cs));
	}

	/**
	 * Converts the source image at the specified location using the native object
	 * created in {@link #create}.
	 * 
	 * @param imagePath - The absolute path to a source image to convert.
	 * @param ditherType - The dithering type passed to the native conversion.
	 * @param quantizeLevel - The level of quantization passed to the native conversion.
	 * @param windowBasedDither - The dither flag passed to the native conversion.
	 * @return the converted data as returned by the native conversion.
	 */
	public short[] convert(String imagePath, short ditherType, short quantizeLevel, short windowBasedDither)
	{
		return convert(nativeObjectID, imagePath, ditherType, quantizeLevel, windowBasedDither);
	}
	
	/**
	 * Frees the memory allocated for this object natively.  finalize() also calls this
	 * when the object is collected.
	 */
	public void release()
	{
		// finalize() also calls this, so the handle is freed only on the first call.
		synchronized (this)
		{
			if (released)
			{
				return;
			}
			released = true;
		}
		release(nativeObjectID);
	}
	
	@Override
	protected void finalize() throws Throwable
	{
		release();
		super.finalize();
	}
	
	/**
	 * Constructs a ColorConvert object and prepares it for subsequent calls to {@link #convert}.
	 * <P>
	 * @param printerName - The name of the actual printer.
	 * @param mediaGroup - The media group the media belongs to
	 * @param mediaName - The name of the media being printed
	 * @param quality - The level of print quality settings.
	 * @param data
	 * @return the new IColorConvert, or null if an argument is null or creation fails.
	 * @see #getOutputColorSpace
	 * @see #convert
	 */
	public static synchronized IColorConvert create(String printerName, String mediaGroup, String mediaName, String quality, CCXData data)
	{
		// Class-level synchronized: only one thread at a time builds a request and calls Create().
		if (data == null || printerName == null || mediaGroup == null || mediaName == null || quality == null)
		{
			return null;
		}
		
		DataTree ccxDataTree = new DataTree("ColorConvertRequest");
		
		ccxDataTree.addNode("printer", printerName);
		
		// Media outside the default group gets the group appended, for example "Gloss [Photo]";
		// media in the default group is sent by name alone.
		if (!mediaGroup.equalsIgnoreCase(IMediaGroup.DEFAULT_GROUP_DISPLAYNAME))
		{
			ccxDataTree.addNode("media", mediaName+" ["+mediaGroup+"]");
		}
		else
		{
			ccxDataTree.addNode("media", mediaName);
		}
		ccxDataTree.addNode("mode", quality);

		DataTree colorDataTree = ccxDataTree.createBranch("color");
		// Indexes 0 to 4 are CMYK image, CMYK vector, RGB image, RGB vector and custom. The intent
		// and BPC nodes below use the same order.
		addProfileBranch(colorDataTree, 0, data);
		addProfileBranch(colorDataTree, 1, data);
		addProfileBranch(colorDataTree, 2, data);
		addProfileBranch(colorDataTree, 3, data);
		addProfileBranch(colorDataTree, 4, data);
		
		colorDataTree.addNode("use_embedded_profile", Boolean.toString(data.usesEmbeddedProfile()));
		colorDataTree.addNode("use_embedded_render_intents", Boolean.toString(data.usesEmbeddedRenderIntents()));
		colorDataTree.addNode("cmyk_image_intent", data.getIntent(0));
		colorDataTree.addNode("cmyk_vector_intent", data.getIntent(1));	
		colorDataTree.addNode("rgb_image_intent", data.getIntent(2));
		colorDataTree.addNode("rgb_vector_intent", data.getIntent(3));
		colorDataTree.addNode("custom_image_intent", data.getIntent(4));
		
		colorDataTree.addNode("cmyk_image_bpc", Boolean.toString(data.getBPC(0)));
		colorDataTree.addNode("cmyk_vector_bpc", Boolean.toString(data.getBPC(1)));
		colorDataTree.addNode("rgb_image_bpc", Boolean.toString(data.getBPC(2)));
		colorDataTree.addNode("rgb_vector_bpc", Boolean.toString(data.getBPC(3)));
		colorDataTree.addNode("custom_image_bpc", Boolean.toString(data.getBPC(4)));
		
		try
		{
			ByteArrayDO tempDataContainer = new ByteArrayDO();
			// The request is written out as XML, and those bytes are what the native Create()
			// parses.
			ccxDataTree.storeDataTree(tempDataContainer, new XMLDataTreeStrategy());
			long nativeID = Create(tempDataContainer.getByteArray());

			// Any Exception from storing the request or from Create() is logged and gives null;
			// the caller has to check for null.
			return new ColorConvert(nativeID);
		}
		catch (Exception e)
		{
			ErrorLog.getInstance()
				.logError("ColorConvert could not create a native ColorConvert object. - "+e.getMessage());
		}
		return null;
	}

	/**
	 * Takes the given CCXData and adds the profile branch to the given DataTree.
	 * @param colorDataTree - to include ccxData.
	 * @param profileType - tells which node to create.  In range 0 - 4.
	 * @param ccxData - contains the profile data.
	 */
	private static void addProfileBranch(DataTree colorDataTree, int profileType, CCXData ccxData)
	{
		if (ccxData == null)
			return;
		
		final String PURE_HUE = "pure_hue";
		ICCProfile profile = ccxData.getProfile(profileType);
		// A missing profile or the NoProfile sentinel adds no branch at all to the request.
		if (profile == null || profile == ICCProfile.NoProfile)
		{
			return;
		}
		
		DataTree profileDataTree = null;
		
		//Figure out the name of the profile node.
		switch (profileType)
		{
		case 0: //CMYK_IMG
			if (!profile.isNoProfile())
			{
				profileDataTree = colorDataTree.createBranch("cmyk_image");
				// A default profile is sent as the literal path "Default" and not as its real file
				// path.
				if (profile.isDefaultCMYKProfile())
				{
					profileDataTree.addNode("profile_path", "Default");
				}
				else
				{
					profileDataTree.addNode("profile_path", profile.getPath());
				}
			}
			break;
			
		case 1: //CMYK_VEC
			if (!profile.isNoProfile())
			{
				profileDataTree = colorDataTree.createBranch("cmyk_vector");
				if (profile.isDefaultCMYKProfile())
				{
					profileDataTree.addNode("profile_path", "Default");
				}
				else
				{
					profileDataTree.addNode("profile_path", profile.getPath());
				}
			}
			break;
			
		case 2: //RGB_IMG
			if (!profile.isNoProfile())
			{
				profileDataTree = colorDataTree.createBranch("rgb_image");
				if (profile.isDefaultRGBProfile())
				{
					profileDataTree.addNode("profile_path", "Default");
				}
				else
				{
					profileDataTree.addNode("profile_path", profile.getPath());
				}
			}
			break;
			
		case 3: //RGB_VEC
			if (!profile.isNoProfile())
			{
				profileDataTree = colorDataTree.createBranch("rgb_vector");
				if (profile.isDefaultRGBProfile())
				{
					profileDataTree.addNode("profile_path", "Default");
				}
				else
				{
					profileDataTree.addNode("profile_path", profile.getPath());
				}
			}
			break;
			
		case 4: //CUSTOM
			if (!profile.isNoProfile())
			{
				profileDataTree = colorDataTree.createBranch("custom_image");
				if (profile.isDefaultCustomProfile())
				{
					profileDataTree.addNode("profile_path", "Default");
				}
				else
				{
					profileDataTree.addNode("profile_path", profile.getPath());
				}
			}
			break;
		}
		
		// An index outside 0 to 4 leaves this null, so no branch is written for it.
		if (profileDataTree == null)
			return;
		
		//Now report PureHues (if applicable)
		PureHues hues = profile.getHues();
		if (hues != null)
		{
			// Hues are listed in a fixed order, and only the flags that are set add a name. With
			// every flag clear, an empty array is still added.
			Vector<String> pure_hues_tmp = new Vector<String>();
			String[] pure_hues = null;
			
			if (hues.red)
			{
				pure_hues_tmp.add("Red");
			}
			if (hues.green)
			{
				pure_hues_tmp.add("Green");
			}
			if (hues.blue)
			{
				pure_hues_tmp.add("Blue");
			}
			if (hues.cyan)
			{
				pure_hues_tmp.add("Cyan");
			}
			if (hues.magenta)
			{
				pure_hues_tmp.add("Magenta");
			}
			if (hues.yellow)
			{
				pure_hues_tmp.add("Yellow");
			}
			if (hues.white)
			{
				pure_hues_tmp.add("White");
			}
			if (hues.blackGray)
			{
				pure_hues_tmp.add("Black/Gray");
			}
			if (hues.blackOnly)
			{
				pure_hues_tmp.add("Black Only");
			}
			if (hues.hifiOrange)
			{
				pure_hues_tmp.add("Orange");
			}
			if (hues.hifiRed)
			{
				pure_hues_tmp.add("HiFi Red");
			}
			if (hues.hifiGreen)
			{
				pure_hues_tmp.add("HiFi Green");
			}
			if (hues.hifiBlue)
			{
				pure_hues_tmp.add("HiFi Blue");
			}
			pure_hues = new String[pure_hues_tmp.size()];
			System.arraycopy(pure_hues_tmp.toArray(),0,pure_hues,0,pure_hues.length);
			profileDataTree.addNode(PURE_HUE, pure_hues);
		}
		return;
	}

	/**
	 * Creates the native ColorConvert object for this object.  The passed in byteArray holds
	 * the serialized ColorConvertRequest.
	 * @param byteArray
	 * @return The native identifier associated with this object.
	 */
    private static native long Create(byte[] byteArray);
    
    /**
     * Retrieves the output ColorSpace used in the creation of this object via the {@link #create} method.
     * @param rcbID The identifier to the native object, which was returned from the create method.
     * @return The ConvertColorSpace of the native object.
     */
    private native ConvertColorSpace getOutputColorSpace(long rcbID);
   
    /**
     * Performs the native conversion of the given data.
     * @param rcbID The identifier to the native object, which was returned from the create method.
     * @param data A buffer of values to be converted.
     * @param outputCs The ColorSpace passed to the native conversion.
     * @return The conversion of the values given.
     */
    private native short[] convert(long rcbID, short[] data, ConvertColorSpace outputCs);

    /**
     * Converts the source image at the specified location using the native object
     * created in {@link #create}.
     * @param rcbID The identifier to the native object.
     * @param filename An absolute path to a source image, for conversion.
     * @return The converted data of the given image.
     */
    private native short[] convert(long rcbID, String filename, short oldDitherMode, short quantizeLevel, short bDitherOf3dImage);
    
    /**
     * Frees any memory allocated native via this object.
     * @param rcbID
     */
    private native void release(long rcbID);
    
    /**
     * Registers the native methods found in this class.
     */
    private static native void RegisterNatives();
}
