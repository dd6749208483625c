package onyx.security.provider.haspsrm;

import Aladdin.Hasp;

import onyx.framework.security.Definitions.Application;
import onyx.framework.security.Definitions.LicenseError;
import onyx.framework.security.Definitions.LicenseProvider;
import onyx.framework.security.Definitions.ReadingOptions;
import onyx.framework.utils.ErrorLog;
import onyx.security.provider.FeatureDefinition;

/**
 * The HaspSrmProvider_Net class provides the implementations for calls to the SRM Net
 * license methods by accessing the HaspJava APIs for SRM Net
 */
public final class HaspSrmProvider_Net extends HaspJavaSrmProvider {
    /**
     * Single shared instance, created lazily by getInstance and cleared by unload.
     */
    protected static HaspSrmProvider_Net instance = null;

    /**
     * Constructor
     */
    private HaspSrmProvider_Net() {

        // The lock on the class object is the same monitor that the static synchronized
        // getInstance and unload use, so construction cannot overlap an unload.
        synchronized (HaspSrmProvider_Net.class) {
            try {
                key = new HardwareKey_Net("");
                if (!key.initialize()) {
                    // Error 41 still counts as loaded, but the provider is marked expired and
                    // keeps the key's serial number so the expiry can be reported.
                    if (key.getLastError() == 41) {
                        licenseSerial = key.serialNumber;
                        expired = true;
                        isLoaded.set(true);
                        errorList.add(LicenseError.LICENSE_ERR_EXPIREDDATE);
                        // The error code is written back onto the key just before the key
                        // reference is dropped; only the local fields above outlive this branch.
                        key.setLastError(41);
                    } else {
                        isLoaded.set(false);
                    }
                    // After a failed initialize the key is always null, so later license calls
                    // take their null-key paths.
                    key = null;
                    return;
                } else {
                    // parseKeyData records its outcome as the last license error, which the check
                    // below reads.
                    parseKeyData();

                    // The provider is loaded when the key data parsed successfully
                    // or when only the version does not match

                    if (getLastLicenseError().equals(LicenseError.LICENSE_ERR_SUCCESS)
                            || getLastLicenseError().equals(LicenseError.LICENSE_ERR_WRONGVERSION)) {

                        // A version mismatch is tolerated: the provider still loads, and only this
                        // log line records it.
                        if (getLastLicenseError().equals(LicenseError.LICENSE_ERR_WRONGVERSION)) {
                            ErrorLog.getInstance().logError("HaspSrmProvider_Net: Initialized but it will show wrong version");
                        }

                        isLoaded.set(true);
                    }
                }

            } finally {
                // Runs on every exit path, including the early return, so initializing never stays
                // true.
                initializing = false;
            }
        }
    }

    /**
     * getProductType
     * Returns the type of this manager license
     *
     * @return LICENSEPROVIDER_SRM_NET
     */
    @Override
    public LicenseProvider getProductType(ReadingOptions option) {
        return LicenseProvider.LICENSEPROVIDER_SRM_NET;
    }

    /**
     * Overloaded getProductType - non-parameterized to match interface.
     */
    @Override
    public LicenseProvider getProductType() {
        // Delegates with READING_OPT_NONE; the result is the same for any option.
        return getProductType(ReadingOptions.READING_OPT_NONE);
    }

    /**
     * getLicenses
     * Returns the number of licensed instances
     *
     * @param app   the product to check for the licensed number
     * @param count the number requested
     * @return number of requested instances satisfied by the license
     */
    @Override
    public int getLicenses(Application app, int count) {
        // Stays 0 when there is no key or when count is zero or negative.
        int handleCount = 0;
        FeatureDefinition def;

        // findFeature runs before the null-key check, so it is called even when no key is present.
        def = findFeature(Application.get(app));

        if (key != null) {
            // Checks out one handle at a time and stops at the first failure, so the result is how
            // many were actually obtained. For example, count 5 with 3 free handles returns 3.
            for (handleCount = 0; handleCount < count; ++handleCount) {
                if (key.getFeatureHandle(def) == null) break;
            }

            // The key's last error is recorded even when every handle was obtained.
            errorList.add(key.GetLastKeyError());

        } else {
            errorList.add(LicenseError.LICENSE_ERR_BADKEY);
        }

        return handleCount;
    }

    /**
     * releaseLicenses
     * Releases a previously checked out licensed instances
     *
     * @param app   the application to release the licenses for
     * @param count the number requested to release
     * @return number of requested instances to release
     */
    @Override
    public int releaseLicenses(Application app, int count) {
        int returnedLics = 0;

        FeatureDefinition def = findFeature(Application.get(app));
        if (key != null) {
            // Stops at the first release that fails, so the return value counts only successful
            // releases.
            for (returnedLics = 0; returnedLics < count; ++returnedLics) {
                if (!key.releaseFeatureHandle(def)) break;
            }
        }
        return returnedLics;
    }

    /**
     * getMaxLicense
     * returns the maximum number of the licenses for this reader
     *
     * @param app the Application to check for the licenses
     * @return number max licenses
     */
    @Override
    public int getMaxLicense(Application app) {
        Hasp rtApi;
        int mxLicense = 0;
        String indexString;

        FeatureDefinition def = findFeature(Application.get(app));

        // The Hasp object is created before key is checked; the null test on the result of new is
        // always true.
        rtApi = new Hasp(def.getId());
        if (rtApi != null && key != null) {
            // Session info is read without a login, so this query does not use up a license.
            indexString = key.getNonLoginInfo(rtApi, def.getId());

            if (indexString != null) {
                // use hasp_get_session_info
                // parse it for the concurrent session or feature
                if (key.GetRealSessionInfo(indexString)) {
                    // Both fields must be non-empty before parsing. Any other unparsable text
                    // would throw NumberFormatException.
                    if (!key.numConcurrent.isEmpty() &&
                            !key.numLogins.isEmpty()) {

                        // The maximum is the concurrent-session limit alone; numLogins is only
                        // checked for presence.
                        mxLicense = Integer.parseInt(key.numConcurrent);

                    }
                }
            }
        }
        return mxLicense;
    }

    /**
     * getNumAvailLicenses
     * returns the number of the available licenses for this reader
     *
     * @param app the Application to check for the licenses
     * @return number of available licenses
     */
    @Override
    public int getNumAvailLicenses(Application app) {
        Hasp rtApi;
        int numLic = 0;
        String indexString;

        FeatureDefinition def = findFeature(Application.get(app));

        rtApi = new Hasp(def.getId());
        if (rtApi != null && key != null) {
            indexString = key.getNonLoginInfo(rtApi, def.getId());

            if (indexString != null) {
                // use hasp_get_session_info
                // parse it for the concurrent session or feature
                if (key.GetRealSessionInfo(indexString)) {
                    if (!key.numConcurrent.isEmpty() &&
                            !key.numLogins.isEmpty()) {

                        // Available equals concurrent minus current logins. For example, 10
                        // concurrent with 4 logins gives 6. The result can be negative if the
                        // logins exceed the limit.
                        numLic = Integer.parseInt(key.numConcurrent) -
                                Integer.parseInt(key.numLogins);

                    }
                }
            }
        }
        return numLic;
    }

    /**
     * The first call builds the provider and touches the key. Later calls return the same object
     * until unload.
     */
    public static synchronized HaspSrmProvider_Net getInstance() {
        if (instance == null) {
            instance = new HaspSrmProvider_Net();
        }
        return instance;
    }

    /**
     * Returns true for an expired key (error 41) too, because isLoaded is set on that path.
     */
    public static boolean load() {
        HaspSrmProvider_Net provider = HaspSrmProvider_Net.getInstance();
        return (provider != null && provider.isLoaded.get() == true);
    }

    /**
     * Releases the key before dropping the instance, so the next getInstance builds a fresh
     * provider and key.
     */
    public static synchronized void unload() {
        if (instance != null) {
            if (instance.key != null) {
                instance.key.cleanup();
            }
            instance = null;
        }
    }

    /**
     * containsLicenseError
     * Checks if the ErrorList contains a LicenseError
     *
     * @param err LicenseError to check the list
     * @return true when the list contain the required error
     */
    @Override
    public boolean containsLicenseError(LicenseError err) {
        // Always false, regardless of what errorList holds.
        return false;
    }

    /**
     * activateLicense
     * Activates a product within the framework
     *
     * @param activationKey Activation Key
     * @return LicenseError if any
     */
    @Override
    public LicenseError activateLicense(String activationKey) {
        return null;
    }

    /**
     * generateLicenseFile
     * Generates a feature file for a given product
     *
     * @param directory   filename and location to generate the file
     * @param featureName feature name to save to the file
     * @return LicenseError if any
     */
    @Override
    public LicenseError generateLicenseFile(String directory, String featureName) {
        return null;
    }

    /**
     * isTrial
     * Determines if the License is classified as a TRIAL
     *
     * @return true if it is a trial or false otherwise
     */
    @Override
    public boolean isTrial() {
        return false;
    }

}
