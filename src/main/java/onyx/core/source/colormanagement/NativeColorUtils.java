/*
 * Converts colors between Lab and RGB through native methods, which a static initializer loads and
 * registers when the class is first used. Each public method forwards its arguments to one native
 * method and returns that method's array unchanged.
 */
package onyx.core.source.colormanagement;

import onyx.framework.utils.DllLoader;
import onyx.framework.utils.ErrorLog;

public class NativeColorUtils {
	private static final String NATIVE_LIBRARY = "OnxJNI";
	
	// Loads the native library and registers the native methods.
	static {
		// Registration runs only after a successful load; a failure during it is logged rather
		// than thrown, so loading the class still completes.
		if (DllLoader.load(NATIVE_LIBRARY)) {
			try {
				RegisterNatives();
			} catch (Exception | UnsatisfiedLinkError e) {
				ErrorLog.getInstance().logError(e.getMessage());
			}
		}
	}

	private static native void RegisterNatives();
	private static native int[] XformLabToRGB(double L, double a, double b);
	private static native int[] LabTosRGB(double L, double a, double b);
	private static native int[] LabToRGB(double L, double a, double b);
	private static native double[] RGBToLab(int R, int G, int B);

	public static int[] convertLabTosRGB(double L, double a, double b) {
		return LabTosRGB(L, a, b);
	}
	
	public static int[] convertLabToRGB(double L, double a, double b) {
		return LabToRGB(L, a, b);
	}
	
	public static double[] convertRGBToLab(int R, int G, int B) {
		return RGBToLab(R, G, B);
	}
	
	public static int[] convertLabToRGBwithXform(double L, double a, double b) {
		return XformLabToRGB(L, a, b);
	}
}
