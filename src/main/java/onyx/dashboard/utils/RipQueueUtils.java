/*
 * Exposes a native library's printer, job, install and server queries through static wrappers.
 * Each wrapper first calls getInstance, whose one-time construction loads the library and
 * registers its natives before any native method runs. The version, path-prefix and server-status
 * wrappers log and rethrow link errors and swallow other exceptions, returning a default. The
 * printer and job wrappers let every error propagate.
 */
package onyx.dashboard.utils;

import java.io.File;

import net.jcip.annotations.GuardedBy;

import onyx.framework.utils.DllLoader;
import onyx.framework.utils.ErrorLog;

/**
 * This class MUST be accessed with the <code>static getInstance</code> method. 
 */
public class RipQueueUtils {
	@GuardedBy("RipQueueUtils.class")
	private static RipQueueUtils 	instance;
	private static final String 	NATIVE_LIBRARY = "OnxJNI";
	private static File 			versionFile = new File("../../System/VersionInfo.dll");
	private static boolean 			loaded = false;
	
	/**
	 * Synchronized so that concurrent first calls construct only once, which keeps the library
	 * load and registration to a single run.
	 */
	public static synchronized RipQueueUtils getInstance() {
        if (instance == null)
            instance = new RipQueueUtils();
        return instance;
    }
	
	public static String getNativeInstallVersion() {
		// Returned unchanged if the native call throws an Exception rather than a link error.
		String retString = "not found";
		// Lazy load the dll
		getInstance();
		
		try {
			retString = getInstallVersion();
		} catch (UnsatisfiedLinkError ue) {
			ErrorLog.getInstance().logError(ue.getMessage());
			// Rethrown after logging, so callers still see that the native method could not be
			// linked.
			throw ue;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return retString;
	}
	
	public static String getNativeCutPathPrefix(String filePath) {
		String retString = "not found";
		
		// Lazy load the dll
		getInstance();
		
		try {
			retString = getCutPathPrefix(filePath);
		} catch (UnsatisfiedLinkError ue) {
			ErrorLog.getInstance().logError(ue.getMessage());
			throw ue;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return retString;
	}
	
	public static String getNativePrinterDeviceStatus(String uniqueDeviceName) {
		// Lazy load the dll
		getInstance();
		// Unlike the wrappers above, this has no catch, so any error from the native call reaches
		// the caller.
		return getPrinterDeviceStatus(uniqueDeviceName);
	}
	
	public static String getNativePrinterInkLevels(String uniqueDeviceName) {
		// Lazy load the dll
		getInstance();
		return getPrinterInkLevels(uniqueDeviceName);
	}
	
	public static String getNativeJobStatus(String uniqueDeviceName, String hsfId) {
		// Lazy load the dll
		getInstance();
		return getJobStatus(uniqueDeviceName, hsfId);
	}
	
	public static String getNativeRipQueueStatus() {
		boolean status = false;
		
		// Lazy load the dll
		getInstance();

		try {
			status = getServerStatus();
		} catch (UnsatisfiedLinkError ue) {
			ErrorLog.getInstance().logError(ue.getMessage());
			throw ue;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Maps true to "1" and false to "0"; a swallowed Exception also yields "0".
		return status ? "1" : "0";
	}
	
	private static native String getInstallVersion();
	private static native String getCutPathPrefix(String filePath);
	
	private static native String getPrinterDeviceStatus(String uniqueDeviceName);
	private static native String getPrinterInkLevels(String uniqueDeviceName);
	private static native String getJobStatus(String uniqueDeviceName, String hsfId);
	private static native boolean getServerStatus();
	
	private static native void RegisterNatives();
	
	/**
	 * If DllLoader.load returns false, registration is skipped and later native calls fail with
	 * UnsatisfiedLinkError.
	 */
	private RipQueueUtils() {
		if(DllLoader.load(NATIVE_LIBRARY)) {
			try {
				// Must follow the load, since RegisterNatives is itself native and needs the
				// library present.
				RegisterNatives();
			} catch (UnsatisfiedLinkError ue) {
				ErrorLog.getInstance().logError(ue.getMessage());
				throw ue;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
