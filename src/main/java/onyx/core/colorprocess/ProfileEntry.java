package onyx.core.colorprocess;

import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.DllLoader;
import onyx.framework.utils.ErrorLog;

/**
 * @purpose This class instantiates the actual JNI code and passes down the calls to the native library.  
 */
public class ProfileEntry
{
	/**
	 * @purpose This class is a java version of the native Profile Entry data struct.
	 */
	public static class ProfileEntrySettings 
	{
		/**
		 * @purpose The description of the media being used.
		 */
		public String media = "";
		/**
		 * @purpose The mode to be used for the data.
		 */
		public String mode = "";
		/**
		 * @purpose The type being used for the profile entry.
		 */
		public long type = 0;
		/**
		 * @purpose The CMM to be used by profile entry
		 */
		public String cmm = "";
		/**
		 * @purpose The profile to be used throughout Profile Entry.
		 */
		public String profile = "";
		/**
		 * @purpose The flag for profile entry.
		 */
		public long flags = 0;
		/**
		 * @purpose String table for Profile Entry.
		 */
		public String table = "";
		/**
		 * @purpose information that is required for Profile Entry.
		 */
		public String readings = "";
	}
	/**
	 * @purpose The class for the native Swatch Settings data struct.
	 */
	public static class SwatchSettings 
	{
		/**
		 *  Used a constant value for the landscape orientation.
		 */
		public static final int ORIENTATION_LANDSCAPE =  0;
		/**
		 *  Used as a constant value for the portrait orientation.
		 */
		public static final int ORIENTATION_PORTRAIT =  1;

		/**
		 * @purpose Name of the printer to be used for the swatch settings.
		 */
		public String device;
		/**
		 * @purpose The device capabilities for the swatch settings class.
		 */
		public long deviceCapabilities = 0;
		/**
		 *  Orientation of the swatches within the swatch settings class 
		 */
		public int orientation = ORIENTATION_LANDSCAPE;    
		/**
		 * @purpose Double used to set the maximum page with for the swatch pages.
		 */
		public double  maxPageWidth  =  0;
		/**
		 * @purpose Double used to set the maximum page height for the swatch pages.
		 */
		public double  maxPageHeight =  0;
		/**
		 * @purpose Boolean used for if Swatch Settings will print the label. 
		 */
		public boolean printLabel      =  true;
		/**
		 *  The print job type for swatch settings.
		 */
		public int  printType    =  0;
		
		public boolean reflection      =  false;
		/**
		 * @purpose Integer for the swatches justification.
		 */
		public int justification =  0;
		/**
		 * @purpose Boolean value for if Nesttile value is to be used within Swatch Settings. 
		 */
		public boolean nestTile        =  false;
		/**
		 * @purpose Boolean for to determine whether or not the swatches outline will be cropped or not. 
		 */
		public boolean cropOutline     =  false;
		/**
		 * @purpose Boolean for if registration lines will be used or not. 
		 */
		public boolean regLines        =  false;
		/**
		 * @purpose Boolean for if PlacementOverride was used or not. 
		 */
		public boolean placementOverride =  false;
		/**
		 * @purpose Boolean for if NestJob was used or not. 
		 */
		public boolean nestJob         =  false;
		/**
		 * @purpose Int for HoldFlags to determine what type of hold the job is in.
		 */
		public int holdFlags    =  0;
		/**
		 * @purpose Long for Hold Time.
		 */
		public long  holdTime     =  0;
		/**
		 * @purpose Long for Hold Date.
		 */
		public long  holdDate     =  0;
		/**
		 * @purpose Boolean for deleting image to be printed.
		 */
		public boolean deleteImage     =  false;
		/**
		 * @purpose Boolean for archiving job
		 */
		public boolean archiveJob      =  true;
		/**
		 * @purpose Extra Swatch used
		 */
		public long extraSwatch = 0;
		/**
		 * @purpose Extra Table used
		 */
		public long extraTable = 0;
		/**
		 * @purpose Boolean for printing directly.
		 */
		public boolean printDirect    =  true;
		/**
		 * @purpose Boolean for using basic density.
		 */
		public boolean useBasicDensity = false;
		/**
		 * @purpose Whether we are in recalibration mode or not.
		 */
		public boolean isRecalibration = false;
		/**
		 * @purpose Filename for the ICC profile
		 */
		public String ICCFileName = "";
	}
	/** 
	 * @purpose Pointer to the native profile entry data.
	 */
	private long dataPtr =  0;
	/** 
	 * @purpose The local swatch settings for the class. 
	 */
	public SwatchSettings swatchSet = new SwatchSettings();
	/** 
	 * @purpose The local profile entry settings used for the class. 
	 */
	public ProfileEntrySettings profSet = new ProfileEntrySettings();

	/**
	 * @purpose const final string for the NATIVE library.
	 */
	private static final String NATIVE_LIBRARY = "jcolorprocess";

	/**
	 * Set once by the static block below. Every wrapper checks it first, so a failed library load
	 * or registration turns each call into a no-op that returns NODLL, an empty string or nothing
	 * at all.
	 */
	private static boolean loaded = false;

	/**
	 * The native library is loaded and registered once per class load. If RegisterNatives throws,
	 * loaded drops back to false, so no later native call is tried against methods that were never
	 * bound.
	 */
	static 
	{
		loaded = DllLoader.load(NATIVE_LIBRARY);
		if (loaded)
		{
			try
			{
				RegisterNatives();
			}
			catch (Throwable e)
			{
				loaded = false;
			}
		}
	}

	/**
	 * @purpose The constructor for the profile entry.
	 * @param statusListener The status listener to be passed.
	 * @throws ColorProcessException 
	 * Throws if something fails.
	 */
	public ProfileEntry(ICmmStatusListener statusListener) throws ColorProcessException
	{
		// A new instance always starts with dataPtr at 0, so this test always passes here. If
		// creation throws, cleanupError shows a dialog and throws, and no instance is returned to
		// the caller.
		if(dataPtr == 0)
		{
			try {
				// This does not check loaded first. If the library failed to load, the native call
				// throws and the failure is reported through cleanupError instead of returning a
				// NODLL-style value.
				dataPtr = createProfileEntry(statusListener);
			} catch (Exception | UnsatisfiedLinkError e) {
				cleanupError(e.getMessage());
			}
		}
	}
	/**
	 * @purpose Returns the local data in a long format (calling profile entry data).
	 * return dataPtr
	 */
	public long getID()
	{
		// This handle is passed raw to another instance's native setExtraTable and setExtraSwatch.
		// After clean() or finalize() has run it reads 0.
		return dataPtr;
	}

	/**
	 * @purpose Calls and returns CMS Status of the native set profile entry data. 
	 * @throws ColorProcessException Throws and cleans up if anything went wrong.
	 */
	public CMSStatus setProfileEntryData() throws ColorProcessException
	{
		if (loaded)
		{
			try
			{
				// Any exception from the native side is shown, logged and rethrown as
				// ColorProcessException. NODLL is returned only when the library is not loaded,
				// and that same pattern holds for every status wrapper below.
				return CMSStatus.getType(setProfileEntryData(dataPtr, profSet));
		}
			catch (Exception e)
			{
				cleanupError(e.getMessage());
			}
		}
		return CMSStatus.NODLL;
	}
	/**
	 * @purpose Creates the local swatch for the profile entry settings.
	 * @param funcString String to pass through.
	 * @throws ColorProcessException Throws if there is an error. 
	 * @return The CMS-status of the swatch.
	 */
	public CMSStatus createSwatch(String funcString) throws ColorProcessException
	{
		if (loaded)
		{
			try
			{
				return CMSStatus.getType(createSwatch(dataPtr, funcString));
		}
			catch (Exception e)
			{
				cleanupError(e.getMessage());
			}
		}
		return CMSStatus.NODLL;
	}
	/**
	 * @purpose Loads the native swatch table for the profile entry settings.
	 * @param funcString String to pass through.
	 * @throws ColorProcessException Throws if there is an error. 
	 * @return The CMS-status of the swatch.
	 */	
	public CMSStatus loadSwatch(String funcString) throws ColorProcessException
	{
		if (loaded)
		{
			try
			{
				return CMSStatus.getType(loadSwatch(dataPtr, funcString));
		}
			catch (Exception e)
			{
				cleanupError(e.getMessage());
			}
		}
		return CMSStatus.NODLL;
	}
	/**
	 * @purpose Saves the native swatch table for the profile entry settings.
	 * @param funcString String to pass through.
	 * @throws ColorProcessException Throws if there is an error. 
	 * @return The CMS-status of the swatch.
	 */	
	public CMSStatus saveSwatch(String funcString) throws ColorProcessException
	{
		if (loaded)
		{
			try
			{
				return CMSStatus.getType(saveSwatch(dataPtr, funcString));
		}
			catch (Exception e)
			{
				cleanupError(e.getMessage());
			}
		}
		return CMSStatus.NODLL;
	}
	/**
	 * @purpose Makes a swatch job through native.
	 * @param funcString String to pass through.
	 * @throws ColorProcessException Throws if there is an error. 
	 * @return The CMS-status of the swatch job.
	 */
	public CMSStatus makeSwatchJob(String funcString) throws ColorProcessException
	{
		if (loaded)
		{
			try
			{
				return CMSStatus.getType(makeSwatchJob(dataPtr, funcString));
		}
			catch (Exception e)
			{
				cleanupError(e.getMessage());
			}
		}
		return CMSStatus.NODLL;
	}
	/**
	 * @purpose Cleans a swatch job through native.
	 * @param funcString String to pass through.
	 * @throws ColorProcessException Throws if there is an error. 
	 * @return The CMS-status of the swatch job.
	 */
	public CMSStatus cleanSwatchJob(String funcString) throws ColorProcessException
	{
		if (loaded)
		{
			try
			{
				return CMSStatus.getType(cleanSwatchJob(dataPtr, funcString));
		}
			catch (Exception e)
			{
				cleanupError(e.getMessage());
			}
		}
		return CMSStatus.NODLL;
	}
	/**
	 * @purpose Sets up the local swatch for the local entry data.
	 * @throws ColorProcessException Throws if there is an error. 
	 * @return The CMS-status of the swatch.
	 */
	public CMSStatus setupSwatch() throws ColorProcessException
	{
		if (loaded)
		{
			try
			{
				return CMSStatus.getType(setupSwatch(dataPtr));
		}
			catch (Exception e)
			{
				cleanupError(e.getMessage());
			}
		}
		return CMSStatus.NODLL;
	}
	/**
	 * @purpose Gets the information about the native swatch table.
	 * @param str String passed in.
	 * @param info The kind of swatch information requested.
	 * @throws ColorProcessException Throws if there is an error. 
	 * @return The CMS-status of the swatch.
	 */
	public CMSStatus getSwatchInfo(String str, CMSSwatchInfo info) throws ColorProcessException
	{
		if (loaded)
		{
			try
			{
				return CMSStatus.getType(getSwatchInfo(dataPtr,str,info.getCode())); 
		}
			catch (Exception e)
			{
				cleanupError(e.getMessage());
			}
		}
		return CMSStatus.NODLL;
	}
	/**
	 * @purpose Creates the native table for the profile entry data.
	 * @param str String passed in.
	 * @throws ColorProcessException Throws if there is an error. 
	 * @return The CMS-status of the swatch table.
	 */
	public CMSStatus createTable(String str) throws ColorProcessException
	{
		if (loaded)
		{
			try
			{
				return CMSStatus.getType(createTable(dataPtr,str)); 
		}
			catch (Exception e)
			{
				cleanupError(e.getMessage());
			}
		}
		return CMSStatus.NODLL;
	}
	/**
	 * @purpose Loads the native table for the profile entry data.
	 * @param str String passed in.
	 * @throws ColorProcessException Throws if there is an error. 
	 * @return The CMS-status of the swatch table.
	 */
	public CMSStatus loadTable(String str) throws ColorProcessException
	{
		if (loaded)
		{
			try
			{
				return CMSStatus.getType(loadTable(dataPtr,str)); 
		}
			catch (Exception e)
			{
				cleanupError(e.getMessage());
			}
		}
		return CMSStatus.NODLL;
	}
	/**
	 * @purpose Saves the native table for the profile entry data.
	 * @param str String passed in.
	 * @throws ColorProcessException Throws if there is an error. 
	 * @return The CMS-status of the swatch table.
	 */
	public CMSStatus saveTable(String str) throws ColorProcessException
	{
		if (loaded)
		{
			try
			{
				return CMSStatus.getType(saveTable(dataPtr,str)); 
		}
			catch (Exception e)
			{
				cleanupError(e.getMessage());
			}
		}
		return CMSStatus.NODLL;
	}
	/**
	 * @purpose Builds the local Cms-type table for the profile entry data (if loaded).
	 * @throws ColorProcessException Throws if there is an error. 
	 * @return The CMS-status of the swatch table.
	 */
	public CMSStatus buildTable() throws ColorProcessException
	{
		if (loaded)
		{
			try
			{
				// The two extra arguments are always passed as 0 from this wrapper.
				return CMSStatus.getType(buildTable(dataPtr,0,0)); 
		}
			catch (Exception e)
			{
				cleanupError(e.getMessage());
			}
		}
		return CMSStatus.NODLL;
	}

	/**
	 * @purpose Constructs the local Cms-type table for the profile entry data.
	 * @throws ColorProcessException Throws if there is an error. 
	 * @return The CMS-status of the constructed table.
	 */
	public CMSStatus constructTable() throws ColorProcessException
	{
		if (loaded)
		{
			try
			{
				return CMSStatus.getType(constructTable(dataPtr)); 
		}
			catch (Exception e)
			{
				cleanupError(e.getMessage());
			}
		}
		return CMSStatus.NODLL;
	}
	/**
	 * @purpose Measures a patch through native.
	 * @throws ColorProcessException Throws if there is an error. 
	 * @return The string containing the measurement, or an empty string on failure.
	 */
	public String measurePatch() throws ColorProcessException 
	{
		// Unlike the other wrappers, a native failure here returns an empty string. No dialog is
		// shown, nothing is logged and nothing is thrown, so the caller cannot tell a failure
		// apart from an empty reading.
		if (loaded)
		{
			try
			{
				return measurePatch(dataPtr); 
		}
			catch (Exception e)
			{
				return "";
			}
		}
		return "";
	}
	/**
	 * @purpose Sets up the native table.
	 * @throws ColorProcessException Throws if there is an error. 
	 * @return The CMS-status of the set up table.
	 */
	public CMSStatus setupTable() throws ColorProcessException
	{
		// This local is never read.
		int ptr = -1;
		if (loaded)
		{
			try
			{
				return CMSStatus.getType(setupTable(dataPtr));
		}
			catch (Exception e)
			{
				cleanupError(e.getMessage());
			}
		}
		return CMSStatus.NODLL;
	}
	/**
	 *  @purpose Tweaks the native table.
	 * @throws ColorProcessException Throws if there is an error. 
	 * @return The CMS-status of the tweaked table.
	 */
	public CMSStatus tweakTable() throws ColorProcessException 
	{
		if (loaded)
		{
			try
			{
				// The second argument is always passed as 0 from this wrapper.
				return CMSStatus.getType(tweakTable(dataPtr,0));
		}
			catch (Exception e)
			{
				cleanupError(e.getMessage());
			}
		}
		return CMSStatus.NODLL;
	}
	/**
	 * @purpose Sets the native extra table.
	 * @param entry profile entry data to be used.
	 * @throws ColorProcessException Throws if there is an error. 
	 */
	public void setExtraTable(ProfileEntry entry) throws ColorProcessException 
	{
		if (loaded)
		{
			try
			{
				// The other entry must still hold a live handle. If it has already been cleaned,
				// its getID() gives 0 and that value is passed to the native side unchanged.
				setExtraTable(dataPtr,entry.getID());
		}
			catch (Exception e)
			{
				cleanupError(e.getMessage());
			}
		}
	}
	/**
	 * @purpose Sets the native extra swatch.
	 * @param entry profile entry data to be used.
	 * @throws ColorProcessException Throws if there is an error. 
	 */
	public void setExtraSwatch(ProfileEntry entry) throws ColorProcessException 
	{
		if (loaded)
		{
			try
			{
				setExtraSwatch(dataPtr,entry.getID());
		}
			catch (Exception e)
			{
				cleanupError(e.getMessage());
			}
		}
	}
	/**
	 * @purpose Sets the native swatch settings.
	 * @param settings swatch settings to be used during swatches.
	 * @throws ColorProcessException Throws if there is an error. 
	 */
	public void setSwatchSettings(SwatchSettings settings) throws ColorProcessException 
	{
		if (loaded)
		{
			try
			{
				// The native side receives the settings object given as the argument, not this
				// instance's swatchSet field.
				setSwatchSettings(dataPtr,settings);
		}
			catch (Exception e)
			{
				cleanupError(e.getMessage());
			}
		}
	}
	/**
	 * @purpose Gets the native swatch options.
	 * @return string containing the swatch options.
	 * @throws ColorProcessException Throws if there is an error. 
	 */
	public String getSwatchOptions() throws ColorProcessException 
	{
		// Stays empty when the library is not loaded. A native failure throws through
		// cleanupError, so an empty result here means only that the library is not loaded or that
		// the native side returned it.
		String ret = "";
		if (loaded)
		{
			try
			{
				ret = getSwatchOptions(dataPtr);
		}
			catch (Exception e)
			{
				cleanupError(e.getMessage());
			}
		}
		return ret;
	}
	/**
	 * @purpose Sets the native swatch options in XML format
	 * @param xml XML containing the swatch options to set
	 * @throws ColorProcessException Throws if there is an error. 
	 */
	public void setSwatchOptions(String xml) throws ColorProcessException 
	{
		if (loaded)
		{
			try
			{
				setSwatchOptions(dataPtr, xml);
		}
			catch (Exception e)
			{
				cleanupError(e.getMessage());
			}
		}
	}
	/**
	 * @purpose Gets the swatch items from specified index
	 * @return string value from swatch at specified index
	 * @throws ColorProcessException Throws if there is an error. 
	 */
	public String getSwatchSpecialInfo(int index) throws ColorProcessException 
	{
		String ret = "";
		if (loaded)
		{
			try
			{
				ret = getSwatchSpecialInfo(dataPtr, index);
		}
			catch (Exception e)
			{
				cleanupError(e.getMessage());
			}
		}
		return ret;
	}
	/**
	 * @purpose Does a native measure.
	 * @throws ColorProcessException Throws if there is an error. 
	 * @return The CMS-status of the measure.
	 */
	public CMSStatus doMeasure() throws ColorProcessException
	{
		if (loaded)
		{
			try
			{
				return CMSStatus.getType(doMeasure(dataPtr));
		}
			catch (Exception e)
			{
				cleanupError(e.getMessage());
			}
		}
		return CMSStatus.NODLL;
	}
	/**
	 * @purpose Imports a native measurement from external file
	 * @return The CMS-status of the import.
	 */
	public CMSStatus importMeasure(String str) throws ColorProcessException
	{
		if (loaded)
		{
			try
			{
				return CMSStatus.getType(importMeasure(dataPtr,str));
		}
			catch (Exception e)
			{
				cleanupError(e.getMessage());
			}
		}
		return CMSStatus.NODLL;
	}
	/**
	 * @purpose Shows the measurement results on the screen
	 * @return The CMS-status of the view function.
	 */
	public CMSStatus viewMeasure() throws ColorProcessException 
	{
		if (loaded)
		{
			try
			{
				return CMSStatus.getType(viewMeasure(dataPtr));
		}
			catch (Exception e)
			{
				cleanupError(e.getMessage());
			}
		}
		return CMSStatus.NODLL;
	}
	/**  
	 * @purpose Cleans up the local data. 
	 */
	@Override
	public void finalize()
	{
		// Finalize and clean share the same guarded release. Zeroing dataPtr after destroying it
		// makes a second call a no-op, so clean() followed by finalization does not destroy the
		// same handle twice. Exceptions are swallowed here so that the release never throws.
		if (loaded)
		{
			try
			{
				if (dataPtr != 0)
				{
					destroyProfileEntry(dataPtr);
					dataPtr = 0;
				}
			}
			catch (Exception e)
			{

			}
		}
	}
	/**
	 * @purpose Releases the native profile entry data.
	 */
	public void clean() 
	{
		// This releases the native data right away instead of waiting for finalization. After this
		// call, every wrapper passes a 0 handle to the native side.
		if (loaded)
		{
			try
			{
				if (dataPtr != 0)
				{
					destroyProfileEntry(dataPtr);
					dataPtr = 0;
				}
			}
			catch (Exception e)
			{

			}
		}
	}
	/**
	 * @purpose Shows the error in a dialog, logs it and throws it as a ColorProcessException.
	 * @param message The message to pass in with this function
	 */
	private void cleanupError(String message)   throws ColorProcessException	
	{
		// The modal dialog is shown before logging and throwing, so each native failure blocks
		// until the user dismisses it. Callers always receive a ColorProcessException afterwards.
		new MessageDialog( OnyxApp.getOwningFrame ( ), message, "", 0 ).showDialog ( true );
		ErrorLog.getInstance().logError(message);
		throw new ColorProcessException(message);
	}
	/**
	 * @purpose Used for tweaking the table
	 * @param str A value passed in
	 * @return The CMS status of the table after tweaking
	 */
	private static native int tweakTable(long dataPtr,long str)throws Exception;
	/**
	 * @purpose Sets up the table
	 * @return The CMS status of the table after set up
	 */
	private static native int setupTable(long dataPtr)throws Exception;
	/**
	 * @purpose Builds the table
	 * @param str A value passed in
	 * @param filestr A value passed in
	 * @return The CMS status of the table after build
	 */
	private static native int buildTable(long dataPtr,long str,long filestr)throws Exception;
	/**
	 * @purpose Saves the table
	 * @param str A string passed in
	 * @return The CMS status of the table after save
	 */
	private static native int saveTable(long dataPtr,String str)throws Exception;
	/**
	 * @purpose Loads up the table
	 * @param str A string passed in
	 * @return The CMS status of the table after load
	 */
	private static native int loadTable(long dataPtr,String str)throws Exception;
	/**
	 * @purpose Creates the table
	 * @param str A string passed in
	 * @return The CMS status of the table after create
	 */
	private static native int createTable(long dataPtr,String str)throws Exception;
	/**
	 * @purpose Gets the information of a swatch.
	 * @param str A string passed in
	 * @param type Long containing a swatch ID.
	 * @return The CMS status after swatch info.
	 */
	private static native int getSwatchInfo(long dataPtr,String str,long type)throws Exception;
	/**
	 * @purpose Sets up the swatch
	 * @return The CMS status of the table after set up
	 */
	private static native int setupSwatch(long dataPtr)throws Exception;
	/**
	 * @purpose Cleans the swatch job.
	 * @param str A string passed in
	 * @return The CMS status after cleaning the swatch job.
	 */
	private static native int cleanSwatchJob(long dataPtr,String str)throws Exception;
	/**
	 * @purpose Creates a job for the swatch.
	 * @param str A string passed in
	 * @return The CMS status after swatch job creation.
	 */
	private static native int makeSwatchJob(long dataPtr,String str)throws Exception;
	/**
	 * @purpose Loads the swatch.
	 * @param str A string passed in
	 * @return The CMS status after loading swatch.
	 */
	private static native int loadSwatch(long dataPtr,String str)throws Exception;
	/**
	 * @purpose Saves the swatch.
	 * @param str A string passed in
	 * @return The CMS status after saving the swatch.
	 */
	private static native int saveSwatch(long dataPtr,String str)throws Exception;
	/**
	 * @purpose Creates the swatch.
	 * @param str A string passed in
	 * @return The CMS status after creating the swatch.
	 */
	private static native int createSwatch(long dataPtr,String str)throws Exception;
	/**
	 * @purpose Sets the profile entry data using the struct.
	 * @param entry The profile entry with which a reference will be passed.
	 * @return The CMS status after setting profile entry data.
	 */
	private static native int setProfileEntryData(long dataPtr,ProfileEntrySettings entry)throws Exception;
	/**
	 * @purpose Creates a profile entry.
	 * @param statusListener The status listener to be used with profile entry.
	 * @return The long containing the profile entry data.
	 */
	private static native long createProfileEntry(ICmmStatusListener statusListener)throws Exception;  
	/**
	 * @purpose Sets the extra table.
	 * @param ptr Long to get the extra table.
	 */
	private static native void setExtraTable(long dataPtr, long ptr) throws Exception;
	/**
	 * @purpose Sets the extra swatch.
	 * @param ptr Long to get the extra swatch.
	 */
	private static native void setExtraSwatch(long dataPtr, long ptr) throws Exception;
	/**
	 * @purpose Sets the swatch settings.
	 * @param settings The swatch settings to set within the program.
	 */        
	private static native void setSwatchSettings(long dataPtr, SwatchSettings settings) throws Exception;
	/**
	 * @purpose String returns the options of the swatch settings.
	 * @return String containing the options of the swatch settings.
	 */ 
	private static native String getSwatchOptions(long dataPtr) throws Exception;
	/**
	 * @purpose Sets the swatch options to the swatch settings from XML string
	 * @param xml XML string
	 */ 
	private static native void setSwatchOptions(long dataPtr, String xml) throws Exception;
	/**
	 * @purpose Returns the swatch item from specified index
	 * @return String containing the swatch item 
	 */   
	private static native String getSwatchSpecialInfo(long dataPtr, int index) throws Exception;
	/**
	 * @purpose Does a measure with a profile data passed in.
	 * @param dataPtr long containing profile entry data being passed in.
	 * @return The CMS status after the measure.
	 */
	private static native int doMeasure(long dataPtr)throws Exception;
	/**
	 * @purpose Imports a measurement with a profile data passed in.
	 * @param dataPtr long containing profile entry data being passed in.
	 * @return The CMS status after the import.
	 */
	private static native int importMeasure(long dataPtr,String str)throws Exception;
	/**
	 * @purpose Views the measurement with a profile data passed in.
	 * @param dataPtr long containing profile entry data being passed in.
	 * @return The CMS status after viewing.
	 */
	private static native int viewMeasure(long dataPtr)throws Exception;
	/**
	 * @purpose Constructs the table with a profile data passed in.
	 * @param dataPtr long containing profile entry data being passed in.
	 * @return The CMS status after construction.
	 */
	private static native int constructTable(long dataPtr)throws Exception;
	/**
	 * Called only by measurePatch(), which turns any exception it throws into an empty string.
	 */
	private static native String measurePatch(long dataPtr)throws Exception;
	/**
	 * @purpose Destroys the profile passed in.
	 * @param dataPtr long containing profile entry data being passed in.
	 */
	private synchronized static native void destroyProfileEntry(long dataPtr)throws Exception;
	/**
	 * @purpose Calls the RegisterNatives. Registers the natives methods
	 */
	private static native void  RegisterNatives()throws Exception;

}
