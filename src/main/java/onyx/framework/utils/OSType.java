/*
 * Detects the operating system family once, when the class is first loaded, and hands it out
 * through getOS.
 */
package onyx.framework.utils;

public class OSType {

    /** The operating system families the application tells apart. */
    public enum OS {
        MAC,
        WINDOWS,
        UNIX
    }

    private static OS type;
    static {
        // The name is lower-cased before matching, so case doesn't matter. Any name containing
        // neither mac nor windows counts as UNIX.
        String vendor = System.getProperty("os.name").toLowerCase();
        if (vendor.indexOf("mac") != -1) {
            type = OS.MAC;
        } else if (vendor.indexOf("windows") != -1) {
            type = OS.WINDOWS;
        } else {
            type = OS.UNIX;
        }
    }
    
    public static OS getOS() {
        return type;
    }
}
