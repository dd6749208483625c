/*
 * Declares what a licence provider must answer. It covers activating and updating a licence,
 * counting licences per application, the facts a key holds (serial, type, version, expiry, printer
 * and queue limits), and yes/no checks for each feature enum in Definitions. Most queries come in
 * pairs, one taking a ReadingOptions and one without. A few, such as getLicensePort, getOEMID,
 * isLayoutFeatureSupported and the two activity checks, have only one form. Outcomes come back as
 * LicenseError values, except for the two code-activation defaults, which throw instead.
 * OnyxSecurityManager.getProvider hands out the installed implementation.
 */
package onyx.framework.security;

import onyx.framework.security.Definitions.*;

/**
 * A licence provider: answers what the key (or its absence) allows. OnyxSecurityManager holds
 * the one in use.
 */
public interface IProvider {

    /**
     * Reports its outcome as a LicenseError rather than by throwing, and updateLicense and
     * generateLicenseFile do the same; LICENSE_ERR_SUCCESS is the constant with ordinal 0.
     */
    LicenseError activateLicense(String serial);
    LicenseError updateLicense(String serial);
    /**
     * Application here is Definitions.Application, brought in by the wildcard import, whose
     * constants carry codes 1300 to 1328. It is not the UNKNOWN/LAYOUT/CUTSERVER enum nested in
     * OnyxSecurityManager, which shares the simple name but is not in scope here.
     */
    int getNumAvailLicenses(Application handle);
    int getMaxLicense(Application handle);
    int getLicenses(Application handle, int amt);
    boolean setParentAppHandle(Application handle);
    int releaseLicenses(Application handle, int amt);
    /**
     * Overloads without ReadingOptions leave the choice between READING_OPT_NONE and
     * READING_OPT_KEYVIEWER to each implementation; the interface fixes no default.
     */
    String getKeyProductName(ReadingOptions options);
    String getKeyProductName();
    long getAreaCredits();
    JavaPackage getJavaPackageID(ReadingOptions options);
    JavaPackage getJavaPackageID();
    LicenseError getLastLicenseError();
    int getLicenseExpirationDate(ReadingOptions options);
    int getLicenseExpirationDate();
    int getExpirationDateForFeature(Application type, boolean appRestricted, ReadingOptions options);
    int getExpirationDateForFeature(Application type, boolean appRestricted);
    int getLicenseRemainingDays(ReadingOptions options);
    int getLicenseRemainingDays();
    int getRemainingDaysForFeature(Application type, boolean appRestricted);
    int getRemainingDaysForFeature(Application type, boolean appRestricted, ReadingOptions options);
    int getNumLFPClients(ReadingOptions options);
    int getNumLFPClients();
    int getNumLFPLiteClients(ReadingOptions options);
    int getNumLFPLiteClients();
    int getLicensePort();
    String getLicenseSerial(ReadingOptions options);
    String getLicenseSerial();
    double getLicenseSerialNum(ReadingOptions options);
    double getLicenseSerialNum();
    String getProductID(ReadingOptions options);
    String getProductID();
    LicenseType getLicenseType(ReadingOptions options);
    LicenseType getLicenseType();
    int getLicenseVersion(ReadingOptions options);
    int getLicenseVersion();
    int getMaxLicensePrinters(ReadingOptions options);
    int getMaxLicensePrinters();
    int getMaxNumQueues(ReadingOptions xoptions);
    int getMaxNumQueues();
    int getMaxNumSupportedPrinters(ReadingOptions options);
    int getMaxNumSupportedPrinters();
    boolean isPrinterSupported(int id, ReadingOptions options);
    boolean isPrinterSupported(int id);
    int getNumQueues(ReadingOptions options);
    int getNumQueues();
    int getNumRips(ReadingOptions options);
    int getNumRips();
    /**
     * Returns the enum, not the stored number; OEMType.get turns it into the key's id, so
     * OEMTYPE_MUTOH gives 8.
     */
    OEMType getOEMID();
    int getOMBCSId();
    int getPSFontSerial(ReadingOptions options);
    int getPSFontSerial();
    LicenseProvider getProductType(ReadingOptions options);
    LicenseProvider getProductType();
    int getLicenseProductType();
    int getLicenseProductType(ReadingOptions options);
    int getLicenseStartTime();
    int getLicenseStartTime(ReadingOptions options);
    int getLicenseTotalTime();
    int getLicenseTotalTime(ReadingOptions options);
    int getProductVersion(ProductVersion pv, ReadingOptions options);
    int getProductVersion(ProductVersion pv);
    int getPrintDataPlatformVersion(PrintDataPlatformVersion pv, ReadingOptions options);
    int getPrintDataPlatformVersion(PrintDataPlatformVersion pv);
    int getUpdateCount(ReadingOptions options);
    int getUpdateCount();
    /**
     * Neither activity check has a ReadingOptions form; the group check takes a PrinterGroup,
     * while the printer check below takes an int printer id.
     */
    boolean isActivitySupportedGroup(PrinterGroup grp, WorkflowActivity activity);
    boolean isActivitySupportedPrinter(int id, WorkflowActivity activity);
    boolean isApplicationSupported(Application app);
    boolean isApplicationSupported(Application app, ReadingOptions options);
    boolean isCutterSupported(CutterSupport type, ReadingOptions options);
    boolean isCutterSupported(CutterSupport type);
    boolean isGlobalFeatureSupported(GlobalFeature ft, ReadingOptions options);
    boolean isGlobalFeatureSupported(GlobalFeature ft);
    boolean isJobTypeSupported(JobType jt, ReadingOptions options);
    boolean isJobTypeSupported(JobType jt);
    /**
     * LayoutFeature constants carry no int code, unlike ServerFeature or PreflightFeature, and
     * this check has no ReadingOptions overload.
     */
    boolean isLayoutFeatureSupported(LayoutFeature ft);
    boolean isLicenseLimitSupported(LicenseLimits xlimit, ReadingOptions options);
    boolean isLicenseLimitSupported(LicenseLimits xlimit);
    boolean isPreflightFeatureSupported(PreflightFeature ft, ReadingOptions options);
    boolean isPreflightFeatureSupported(PreflightFeature ft);
    boolean isPrereleaseFeatureSupported(PrereleaseFeature ft, ReadingOptions options);
    boolean isPrereleaseFeatureSupported(PrereleaseFeature ft);
    boolean isProfilerFeatureSupported(ProfilerFeature ft, ReadingOptions options);
    boolean isPrintDataPlatformFeatureSupported(PrintDataPlatformFeature ft, ReadingOptions options);
    boolean isPrintDataPlatformFeatureSupported(PrintDataPlatformFeature ft);
    boolean isOnyxHubFeatureSupported(OnyxHubFeature ft, ReadingOptions options);
    boolean isOnyxHubFeatureSupported(OnyxHubFeature ft);
    boolean isColorCheckFeatureSupported(ColorCheckFeature ft, ReadingOptions options);
    boolean isColorCheckFeatureSupported(ColorCheckFeature ft);
    boolean isAccuBoostFeatureSupported(AccuBoostFeature ft);
    boolean isAccuBoostFeatureSupported(AccuBoostFeature ft, ReadingOptions options);
    boolean isProfilerFeatureSupported(ProfilerFeature ft);
    /**
     * ServerFeature.get maps these values to 1100 to 1109. That range stays apart from
     * LicenseLimits (1000s), GlobalFeature (1200s), Application (1300s) and PreflightFeature
     * (1400s), so a code alone names its enum.
     */
    boolean isServerFeatureSupported(ServerFeature ft, ReadingOptions options);
    boolean isServerFeatureSupported(ServerFeature ft);
    boolean refreshLicense();
    boolean isOEMIDSupported(OEMType type, ReadingOptions options);
    boolean isOEMIDSupported(OEMType type);
    int getSubscriptionExpiration(ReadingOptions options);
    int getSubscriptionExpiration();
    boolean isKeyExpired();
    boolean isKeyWrongVersion();
    boolean isKeyWrongProduct();
    boolean containsLicenseError(LicenseError error);
    boolean isTrial();
    LicenseError generateLicenseFile(String filename, String key);

    /**
     * Unlocks a licence by activation code. A provider that has no code activation refuses: it
     * throws SecurityException with the LICENSE_ERR_NOT_SUPPORTED code.
     * @return the unlocked licence's option bits, type and version
     */
    default int unlockLicense(String activationCode, boolean save) {
        // LICENSE_ERR_NOT_SUPPORTED.ordinal() is 10, its place in LicenseError. Inserting or
        // reordering constants before it changes the number callers receive. A provider with code
        // activation overrides both this and saveOnyxSystemProfile.
        throw new onyx.framework.jni.exceptions.SecurityException(LicenseError.LICENSE_ERR_NOT_SUPPORTED.ordinal(),
                "Activation by code is not supported by this licence provider");
    }

    /**
     * Saves the system profile of an unlocked licence. A provider that has no code activation
     * refuses: it throws SecurityException with the LICENSE_ERR_NOT_SUPPORTED code.
     */
    default void saveOnyxSystemProfile(String path, boolean overwrite) {
        // Uses the same code 10 and message as unlockLicense, so the exception alone does not show
        // which of the two refused.
        throw new onyx.framework.jni.exceptions.SecurityException(LicenseError.LICENSE_ERR_NOT_SUPPORTED.ordinal(),
                "Activation by code is not supported by this licence provider");
    }
}
