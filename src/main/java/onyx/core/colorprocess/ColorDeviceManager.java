package onyx.core.colorprocess;

import java.util.ArrayList;

import net.jcip.annotations.GuardedBy;

import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.DllLoader;
import onyx.framework.utils.ErrorLog;

/**
 * Singleton wrapper around one native device manager object. Every public call returns a fallback
 * value (false, -1 or null) while the native library is unavailable.
 */
public class ColorDeviceManager {
	public static final String ACTIVE_COLOR_DEVICE = "ActiveColorDevice";
	@GuardedBy("ColorDeviceManager.class") 
	static private ColorDeviceManager instance;	

	/**
	 * Shared with EditVarDotCurves; each class loads it and registers its own natives in its own
	 * static block.
	 */
	static private final String NATIVE_LIBRARY = "jcolorprocess";
	static private boolean loaded=false;;
	
    static{
    	// A failed load leaves loaded false, which turns every public method into a no-op that
    	// returns its fallback value.
    	loaded = DllLoader.load(NATIVE_LIBRARY );
    	if(loaded){
    		try{
    			// If native registration fails the library counts as not loaded, so no native
    			// method is called later.
    			RegisterNatives();
    		}catch(Throwable e){
    			loaded = false;
    		}
    	}
    }
    
    // Instance variables
    private long objPtr = 0L;
    
    // Prevent calling constructor 
    private ColorDeviceManager(){
    	// A failed native create clears loaded for the whole class, so later calls on any instance
    	// return their fallback value.
    	if(loaded && objPtr == 0L){
			try{
				objPtr = createDeviceManagerObj();
			}catch(Exception e){
				loaded = false;
				objPtr = 0L;
			}
       	}
     }
    
    // Synchronized access to object
    static synchronized public ColorDeviceManager getInstance(){
    	// Creation happens under the class lock, so only one native manager object is made.
    	if(instance == null){
    		instance = new ColorDeviceManager();
    	}
        return instance;
    }
    
	//========================================================================
    /**
     * Displays the device manager for all measuring device types.
	 * @return true if the native device manager returned 1.
     */
	public boolean manageDevices() throws ColorProcessException{
		if(!loaded) return false;
		// Combines all three device-type bits; the same mask as DEVICETYPEMASK, 16 | 32 | 64 =
		// 112.
		long deviceType = DeviceCapabilites.DENSITOMETRIC | DeviceCapabilites.COLORIMETRIC | DeviceCapabilites.SPECTROPHOTOMETRIC;
		
		try{
			// Only a native result of exactly 1 counts as success; any other value gives false.
			return (startDeviceManager(objPtr, deviceType) == 1);
		}catch(Exception e){
			// cleanupError always throws, so the return after it is reached only if that changes.
			cleanupError( e.getMessage() );
			return false;
		}
	}
//========================================================================
    /**
     * Displays the device manager for the given device type options.
	 * @return the native result, or -1 if unavailable or on error.
     */
	public int startDeviceManager(long deviceTypeOpts) throws ColorProcessException{
		if(!loaded) return -1;
		try{
			return startDeviceManager(objPtr, deviceTypeOpts);
		}catch(Exception e){
			cleanupError( e.getMessage() );
			return -1;
		}
	}

//========================================================================
    /**
     * Lists the installed devices of the given type (short names).
	 * @return the device list, or null if the native library is not loaded.
     */
	public ArrayList<String> getInstalledDeviceListShort(long deviceType) throws ColorProcessException{
		if(!loaded) return null;
		ArrayList<String> devices = new ArrayList<String>();
		try{
			// The native call fills the list passed in; on error cleanupError throws, so a partly
			// filled list is never returned.
			getInstalledDeviceListShort(objPtr, deviceType, devices);
		}catch(Exception e){
			cleanupError( e.getMessage() );
		}
		return devices;
	}
	
	public String[] getDevices() throws ColorProcessException{
		if( !loaded ) return null;
		
		long deviceType = DeviceCapabilites.DENSITOMETRIC | DeviceCapabilites.COLORIMETRIC | 
			 DeviceCapabilites.SPECTROPHOTOMETRIC; 
			 
		// Not null here because loaded was checked above; a null list would throw in the size
		// call.
		ArrayList<String> devices = getInstalledDeviceListLong( deviceType );
		String[] items = new String[devices.size()];
		devices.toArray(items);
		return items;
	}
	
//========================================================================
    /**
     * Lists the installed devices of the given type (long names).
	 * @return the device list, or null if the native library is not loaded.
     */
	public ArrayList<String> getInstalledDeviceListLong(long deviceType) throws ColorProcessException{
		if(!loaded) return null;
		ArrayList<String> devices = new ArrayList<String>();
		try{
			getInstalledDeviceListLong(objPtr, deviceType, devices);
		}catch(Exception e){
			cleanupError( e.getMessage() );
		}
		return devices;
	}
	
	@Override
	public void finalize(){
		// objPtr is reset to 0 after destroying so that a later clean() or finalize() never frees
		// the same native object twice.
		if(loaded){
			try{
				if(objPtr != 0L){
					destroyDeviceManagerObj(objPtr);
					objPtr = 0L;
				}
			}catch(Exception e){
				
			}
		}
	}
	
	// Externally called method to cleanup the native object.
	public void clean(){
		synchronized(ColorDeviceManager.class){
			if(instance == this) instance = null;
		}
		if(loaded){
			try{
				if(objPtr != 0L){
					destroyDeviceManagerObj(objPtr);
					objPtr = 0L;
				}
			}catch(Exception e){
				
			}
		}
	}
//========================================================================
    //Exception handler for routines that throw exceptions
	private void cleanupError(String errMsg) throws ColorProcessException{
		
		// Display and log error
		MessageDialog msgBox = new MessageDialog(OnyxApp.getOwningFrame(), errMsg, "", 0);
		msgBox.showDialog(true);
		
		ErrorLog.getInstance().logError(errMsg);

		throw new ColorProcessException(errMsg);
	}

 	public boolean isAvailable(){
		return loaded;
	}

	/**
	 * Makes the named device the one profiling measures with (saved in the application properties).
	 */
	public void setActiveDevice(String device){
		OnyxApp.setProperty(ACTIVE_COLOR_DEVICE, device);
	}

//========================================================================
// The following are native methods.
	private static native long createDeviceManagerObj() throws Exception;
	/**
	 * Synchronized on the class so that clean() and finalize() cannot destroy the native object at
	 * the same time.
	 */
	private static synchronized native void destroyDeviceManagerObj(long colorDeviceMngrPtr) throws Exception;
	private static native void getInstalledDeviceListShort(long colorDeviceMngrPtr, long deviceType, ArrayList<String> devices ) throws Exception;
	private static native void getInstalledDeviceListLong(long colorDeviceMngrPtr, long deviceType, ArrayList<String> devices ) throws Exception;
	private static native int startDeviceManager(long colorDeviceMngrPtr, long deviceTypeOpts ) throws Exception;
	private static native void RegisterNatives();
//========================================================================
    // Device capabilities.
	public static class DeviceCapabilites {
		public static final long REFLECTIVE = 1;			// Can read reflective samples.
		public static final long TRANSMISSIVE= 2;			// Can read transmissive samples.
		public static final long DENSITOMETRIC = 16;		// Device is a densitometer.
		public static final long COLORIMETRIC = 32;		// Device is spectrocolorimetric.
		public static final long SPECTROPHOTOMETRIC = 64;	// Device is pure spectrophotometric.
		public static final long NOCOMMDEVICE = 65536;	// Device has no communication option.
		public static final long NODEVICEOPTIONS = 131072;	// Device has no device options.
		public static final long TABLEDEVICE = 262144;	// Device is a type that can measure a patch set.
		public static final long SPOTDEVICE = 524288;		// Device is spot measure only.
		public static final long CANCALIBRATE = 1048576;	// Device HW supports can calibrate.
		public static final long USBDEVICE = 2097152;		// Device is a USB device.
		public static final long NODEVOPTSNEW = 4194304;	// Device has not device options.
		public static final long TCPIPDEVICE = 8388608;	// Device is using TCP/IP connection need IP address/port.
		public static final long CUSTOMDENSITY = 16777216;
		/**
		 * Adding is the same as OR here because the three bits do not overlap: 16 + 32 + 64 = 112.
		 */
		public static final long DEVICETYPEMASK = DENSITOMETRIC + COLORIMETRIC + SPECTROPHOTOMETRIC; // masks all the device type bits.
	}

}
