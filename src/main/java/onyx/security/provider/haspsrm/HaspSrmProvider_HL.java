package onyx.security.provider.haspsrm;

import onyx.framework.security.Definitions;

/**
 * This class is running with the dongle. The security provider is HardwareKey_HL.
 */
final public class HaspSrmProvider_HL extends HaspJavaSrmProvider {

    /**
     * This field hides HaspSrmProvider.instance. The getInstance and unload methods in each class
     * manage their own separate singleton.
     */
    protected static HaspSrmProvider_HL instance = null;

    private HaspSrmProvider_HL() {
        super();

        synchronized (HaspSrmProvider_HL.class) {
            try {
                // The key is kept only on success. On every failure path, including an expired
                // key, it is set to null, so unload() only calls cleanup on a key that is held.
                key = new HardwareKey_HL("");
                if (!key.initialize()) {
                    // Expired key: keep the serial and report the expiry.
                    if (key.getLastError() == 41) {
                        super.licenseSerial = key.serialNumber;
                        super.expired = true;
                        errorList.add(Definitions.LicenseError.LICENSE_ERR_EXPIREDDATE);
                        key.setLastError(41);
                        isLoaded.set(true);
                    } else {
                        isLoaded.set(false);
                    }
                    key = null;
                    return;
                } else {
                    // successfully detected
                    // parse data from the key
                    parseKeyData();

                    // A key that is detected but carries any license error other than success is
                    // treated as not loaded.
                    if (getLastLicenseError().equals(Definitions.LicenseError.LICENSE_ERR_SUCCESS)) {
                        isLoaded.set(true);
                    } else {
                        isLoaded.set(false);
                        key = null;
                    }
                }
            } finally {
                // Clears the flag defined in the base hierarchy on every path, including the early
                // return after a failed initialize.
                initializing = false;
            }
        }
    }
    
    public int getNumAvailRips() {
        // return number of Rips
        return getNumRips();
    }

    public int getRipLicenses(int numLicenses) {
        // return number given
        return numLicenses;
    }

    /**
     * Retrieve the single instance of the SRM Hasp product key this method uses
     * a synchronized block in order to make this lazy initialization thread
     * safe.
     * 
     * 
     * @return the object reference to the singleton or null
     */
    synchronized public static HaspSrmProvider_HL getInstance() {
        if (instance == null) {
            instance = new HaspSrmProvider_HL();
        }
        return instance;
    }

    /**
     * Initiate the singleton. I would expect the client to call this method as
     * soon as possible when the main class is initializing.
     * 
     * @return true if the provider was successfully initialized
     */
    public static boolean load() {
        HaspSrmProvider_HL i = getInstance();
        
        if (i == null) {
            return false;
        }

        return i.isLoaded.get();
    }

    /**
     * Cleans up the key and discards the singleton instance.
     */
    synchronized public static void unload() {
        if (instance != null) {
            if (instance.key != null) {
                instance.key.cleanup();
            }
            instance = null;
        }
    }

    @Override
    public Definitions.LicenseProvider getProductType() {
        // The hardware provider reports a fixed provider type and does not query the key.
        return Definitions.LicenseProvider.LICENSEPROVIDER_SRM_HW;
    }

    // The following legacy key methods are disabled for hardware keys.

    @Override
    public boolean containsLicenseError(Definitions.LicenseError error) {
        // Should not be called
        return false;
    } 

    /**
     * Returns null instead of a LicenseError, so callers must check for null before using the
     * result.
     */
    @Override
    public Definitions.LicenseError activateLicense(String serialNum) {
        // Should not be called
        return null;
    }

    @Override
    public Definitions.LicenseError generateLicenseFile(String path, String serialString) {
        // Should not be called
        return null;
    } 

    @Override
    public boolean isTrial() {
        // Should not be called
        return false;
    }

   
}
