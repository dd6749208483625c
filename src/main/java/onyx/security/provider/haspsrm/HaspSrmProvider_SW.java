package onyx.security.provider.haspsrm;

import Aladdin.HaspTime;

import java.util.Date;

import onyx.framework.security.Definitions.LicenseError;
import onyx.framework.security.Definitions.LicenseProvider;
import onyx.security.provider.FeatureDefinition;

/**
 * Software-key variant of the SRM provider. Unlike the Net provider, a version mismatch here
 * leaves it unloaded.
 */
public final class HaspSrmProvider_SW extends HaspJavaSrmProvider {

    protected static HaspSrmProvider_SW instance = null;

    /**
     * Unlike the Net provider, this constructor is public, so instances can also be created
     * outside getInstance.
     */
    public HaspSrmProvider_SW() {
        synchronized (HaspSrmProvider_SW.class) {

            try {
                key = new HardwareKey_SW("");
                if (!key.initialize()) {
                    // Error 41 loads the provider as expired without adding an error to errorList.
                    if (key.getLastError() == 41) {
                        licenseSerial = key.serialNumber;
                        expired = true;
                        isLoaded.set(true);
                    } else {
                        isLoaded.set(false);
                    }
                    key = null;
                } else {
                    parseKeyData();

                    // Only a clean parse marks the provider as loaded.
                    if (getLastLicenseError().equals(LicenseError.LICENSE_ERR_SUCCESS)) {
                        isLoaded.set(true);
                    }

                }
            } finally {
                initializing = false;
            }
        }
    }

    /**
     * Encodes the due date as (year << 16) + (month << 8) + day. For example, year 2030, month 6,
     * day 15 gives 2030*65536 + 6*256 + 15.
     */
    @Override
    public int getLicenseExpirationDate() {
        int dueDate = 0;
        int dueDay = 0;
        int dueMonth = 0;
        int dueYear = 0;
        // key may be null here; KeyFeature then skips the probe and reports neither trial nor
        // perpetual, so the call falls back to the superclass.
        KeyFeature feature = new KeyFeature(key, FeatureDefinition.LICENSE);
        // Current time in epoch seconds, the same unit as the feature's start and total times.
        long now = new Date().getTime() / 1000;

        if (feature != null && (feature.isTrial() || feature.isPerpetual())) {
            if (feature.isExpired()) {
                dueDate = 0;
            } else {
                // The sum is cast to int, which holds epoch seconds only up to 2038. Perpetual
                // features use a stop time of 1 Jan 2038.
                dueDate = (int) (feature.getStartTime() + feature.getTotalTime());
            }

            // An expired or past due date is returned unconverted: 0 for expired, raw seconds
            // otherwise.
            if (dueDate > now) {
                HaspTime time = new HaspTime(dueDate);

                dueYear = time.getYear();
                dueMonth = time.getMonth();
                dueDay = time.getDay();

                dueDate = (dueYear << 16) + (dueMonth << 8) + dueDay;
            }
        } else {
            dueDate = super.getLicenseExpirationDate();
        }

        return dueDate;
    }

    public static synchronized HaspSrmProvider_SW getInstance() {
        if (instance == null) {
            instance = new HaspSrmProvider_SW();
        }
        return instance;
    }

    public static boolean load() {
        HaspSrmProvider_SW provider = HaspSrmProvider_SW.getInstance();
        return (provider != null && provider.isLoaded.get() == true);
    }

    public static synchronized void unload() {
        if (instance != null) {
            if (instance.key != null) {
                instance.key.cleanup();
            }
            instance = null;
        }
    }

    @Override
    public LicenseProvider getProductType() {
        return LicenseProvider.LICENSEPROVIDER_SRM_SW;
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
