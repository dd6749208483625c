/*
 * Implements the licensing provider interface as an inert provider. Almost every query appends
 * LICENSE_ERR_NOT_SUPPORTED to one static error list and returns a neutral value: 0, false, an
 * empty string, an invalid enum constant or null. Each parameterless overload forwards to its
 * ReadingOptions overload with READING_OPT_NONE, so whether an error is recorded depends on that
 * target. A few calls give positive answers: Java package and application checks do so when
 * OnyxApp.runJavaOnly() is true, and cutter checks do so when the security manager reports the
 * CUTSERVER application. getLastLicenseError reads the tail of the shared list, so it reflects the
 * most recent call that recorded an error.
 */
package onyx.security.provider.empty;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

import onyx.framework.security.Definitions;
import onyx.framework.security.IProvider;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.OnyxApp;

public class NoProvider implements IProvider {
    /**
     * Set to true in the constructor and never cleared in this class, so it reads true once the
     * singleton exists.
     */
    private AtomicBoolean isLoaded = new AtomicBoolean(false);
    /**
     * Stays null until the first getInstance call creates the provider; after that every caller
     * receives this same object.
     */
    private static NoProvider instance;
    /**
     * Static, so one list serves the whole process rather than each instance. Entries are only
     * appended and never removed or replaced, so the last element is always the most recently
     * recorded error, which getLastLicenseError and the two license-update methods read back.
     */
    private static LinkedList<Definitions.LicenseError> errors = new LinkedList<Definitions.LicenseError>();

    /**
     * Private, so getInstance is the only way to obtain a provider; the loaded flag is set as part
     * of construction rather than by a separate step.
     */
    private NoProvider() {
        isLoaded.set(true);
    }

    /**
     * Calls getInstance, which constructs the provider on first use, then reports its loaded flag.
     * The constructor has already set that flag, so once construction completes the result is
     * true.
     */
    public static boolean load() {
        NoProvider noprovider = NoProvider.getInstance();
        if (noprovider != null)
            return noprovider.isLoaded.get();
        return false;
    }

    /**
     * Synchronized on the class, so two threads making the first call at the same time cannot each
     * create an instance; the null check and the assignment happen under the same lock.
     */
    public static synchronized NoProvider getInstance() {
        if (instance == null)
            instance = new NoProvider();
        return instance;
    }

    @Override
    public Definitions.LicenseError activateLicense(String serial) {
        // The serial is not examined. The error is appended first and then read back with
        // peekLast, so the returned value is the entry this call just recorded,
        // LICENSE_ERR_NOT_SUPPORTED.
        errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
        return errors.peekLast();
    }

    @Override
    public Definitions.LicenseError updateLicense(String serial) {
        // Follows the same append-then-peekLast pattern as activateLicense; the serial is ignored
        // and the returned value is the error this call recorded.
        errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
        return errors.peekLast();
    }

    @Override
    public int getNumAvailLicenses(Definitions.Application handle) {
        // Reports zero available licenses for any handle. The recorded error lets a caller tell
        // this zero apart from a real count by calling getLastLicenseError afterwards.
        errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
        return 0;
    }

    @Override
    public int getMaxLicense(Definitions.Application handle) {
        errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
        return 0;
    }

    @Override
    public int getLicenses(Definitions.Application handle, int amt) {
        // The requested amount is ignored and no licenses are granted, so a caller asking for 3
        // receives 0.
        errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
        return 0;
    }

    @Override
    public boolean setParentAppHandle(Definitions.Application handle) {
        // Returning false tells the caller the handle was not accepted; the provider keeps no
        // parent handle.
        errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
        return false;
    }

    @Override
    public int releaseLicenses(Definitions.Application handle, int amt) {
        // The amount is ignored; 0 reports that nothing was released, consistent with getLicenses
        // never granting any.
        errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
        return 0;
    }

    @Override
    public String getKeyProductName(Definitions.ReadingOptions options) {
        errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
        // An empty product name comes back for any options value, together with the recorded
        // error.
        return "";
    }

    @Override
    public String getKeyProductName() {
        // Forwards with READING_OPT_NONE. The error is recorded by the overload it calls, not
        // here, so calling either form leaves the same entry on the list.
        return getKeyProductName(Definitions.ReadingOptions.READING_OPT_NONE);
    }

    @Override
    public long getAreaCredits() {
        errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
        return 0;
    }

    @Override
    public Definitions.JavaPackage getJavaPackageID(Definitions.ReadingOptions options) {
        // The Java-only check runs before any error is recorded. In that mode the call returns
        // JAVAPACKAGE_LAYOUT and leaves the error list untouched; otherwise it records the error
        // and answers JAVAPACKAGE_NONE.
        if (OnyxApp.runJavaOnly())
            return Definitions.JavaPackage.JAVAPACKAGE_LAYOUT;

        errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
        return Definitions.JavaPackage.JAVAPACKAGE_NONE;
    }

    @Override
    public Definitions.JavaPackage getJavaPackageID() {
        return getJavaPackageID(Definitions.ReadingOptions.READING_OPT_NONE);
    }

    @Override
    public Definitions.LicenseError getLastLicenseError() {
        // LinkedList.peekLast returns null on an empty list, so this yields null until some call
        // has recorded an error. Callers must handle a null result.
        return errors.peekLast();
    }

    @Override
    public int getLicenseExpirationDate(Definitions.ReadingOptions options) {
        // A date of 0 is returned for every options value; the recorded error marks that no real
        // date exists.
        errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
        return 0;
    }

    @Override
    public int getLicenseExpirationDate() {
        return getLicenseExpirationDate(Definitions.ReadingOptions.READING_OPT_NONE);
    }

    @Override
    public int getExpirationDateForFeature(Definitions.Application type, boolean appRestricted, Definitions.ReadingOptions options) {
        errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
        return 0;
    }

    @Override
    public int getExpirationDateForFeature(Definitions.Application type, boolean appRestricted) {
        // Passes both arguments through unchanged and adds READING_OPT_NONE; the recorded error
        // comes from the three-argument overload.
        return getExpirationDateForFeature(type, appRestricted, Definitions.ReadingOptions.READING_OPT_NONE);
    }

    @Override
    public int getLicenseRemainingDays(Definitions.ReadingOptions options) {
        errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
        return 0;
    }

    @Override
    public int getLicenseRemainingDays() {
        return getLicenseRemainingDays(Definitions.ReadingOptions.READING_OPT_NONE);
    }

    @Override
    public int getRemainingDaysForFeature(Definitions.Application type, boolean appRestricted) {
        // Unlike most parameterless forms, this two-argument overload records its own error
        // instead of forwarding to the three-argument version.
        errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
        return 0;
    }

    @Override
    public int getRemainingDaysForFeature(Definitions.Application type, boolean appRestricted, Definitions.ReadingOptions options) {
        errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
        return 0;
    }

    @Override
    public int getNumLFPClients(Definitions.ReadingOptions options) {
        errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
        return 0;
    }

    @Override
    public int getNumLFPClients() {
        return getNumLFPClients(Definitions.ReadingOptions.READING_OPT_NONE);
    }

    @Override
    public int getNumLFPLiteClients(Definitions.ReadingOptions options) {
        errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
        return 0;
    }

    @Override
    public int getNumLFPLiteClients() {
        return getNumLFPLiteClients(Definitions.ReadingOptions.READING_OPT_NONE);
    }

    @Override
    public int getLicensePort() {
        errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
        return 0;
    }

    @Override
    public String getLicenseSerial(Definitions.ReadingOptions options) {
        errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
        // Returns the literal "Unknown" rather than the empty string that getProductID and
        // getKeyProductName return, so callers comparing against an empty string will not match
        // here.
        return "Unknown";
    }

    @Override
    public String getLicenseSerial() {
        return getLicenseSerial(Definitions.ReadingOptions.READING_OPT_NONE);
    }

    @Override
    public double getLicenseSerialNum(Definitions.ReadingOptions options) {
        errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
        // The numeric serial is 0.0 for any options value.
        return 0;
    }

    @Override
    public double getLicenseSerialNum() {
        return getLicenseSerialNum(Definitions.ReadingOptions.READING_OPT_NONE);
    }

    @Override
    public String getProductID(Definitions.ReadingOptions options) {
        errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
        return "";
    }

    @Override
    public String getProductID() {
        return getProductID(Definitions.ReadingOptions.READING_OPT_NONE);
    }

    @Override
    public Definitions.LicenseType getLicenseType(Definitions.ReadingOptions options) {
        errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
        // The invalid license type constant is returned rather than null, so callers can compare
        // against it directly.
        return Definitions.LicenseType.LICENSETYPE_INVALID;
    }

    @Override
    public Definitions.LicenseType getLicenseType() {
        return getLicenseType(Definitions.ReadingOptions.READING_OPT_NONE);
    }

    @Override
    public int getLicenseVersion(Definitions.ReadingOptions options) {
        errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
        return 0;
    }

    @Override
    public int getLicenseVersion() {
        return getLicenseVersion(Definitions.ReadingOptions.READING_OPT_NONE);
    }

    @Override
    public int getMaxLicensePrinters(Definitions.ReadingOptions options) {
        errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
        return 0;
    }

    @Override
    public int getMaxLicensePrinters() {
        return getMaxLicensePrinters(Definitions.ReadingOptions.READING_OPT_NONE);
    }

    @Override
    public int getMaxNumQueues(Definitions.ReadingOptions xoptions) {
        // No error is recorded here, unlike the neighbouring getters. A later getLastLicenseError
        // therefore still shows whatever an earlier call appended, not this one.
        return 0;
    }

    @Override
    public int getMaxNumQueues() {
        return getMaxNumQueues(Definitions.ReadingOptions.READING_OPT_NONE);
    }

    @Override
    public int getMaxNumSupportedPrinters(Definitions.ReadingOptions options) {
        errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
        return 0;
    }

    @Override
    public int getMaxNumSupportedPrinters() {
        return getMaxNumSupportedPrinters(Definitions.ReadingOptions.READING_OPT_NONE);
    }

    @Override
    public boolean isPrinterSupported(int id, Definitions.ReadingOptions options) {
        // Every printer id is reported unsupported, whatever the options.
        errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
        return false;
    }

    @Override
    public boolean isPrinterSupported(int id) {
        return isPrinterSupported(id, Definitions.ReadingOptions.READING_OPT_NONE);
    }

    @Override
    public int getNumQueues(Definitions.ReadingOptions options) {
        errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
        return 0;
    }

    @Override
    public int getNumQueues() {
        return getNumQueues(Definitions.ReadingOptions.READING_OPT_NONE);
    }

    @Override
    public int getNumRips(Definitions.ReadingOptions options) {
        errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
        return 0;
    }

    @Override
    public int getNumRips() {
        return getNumRips(Definitions.ReadingOptions.READING_OPT_NONE);
    }

    @Override
    public Definitions.OEMType getOEMID() {
        errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
        // Returns null rather than an enum sentinel, so callers must check for null before using
        // the OEM type.
        return null;
    }

    @Override
    public int getOMBCSId() {
        errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
        return 0;
    }

    @Override
    public int getPSFontSerial(Definitions.ReadingOptions options) {
        errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
        return 0;
    }

    @Override
    public int getPSFontSerial() {
        return getPSFontSerial(Definitions.ReadingOptions.READING_OPT_NONE);
    }

    @Override
    public Definitions.LicenseProvider getProductType(Definitions.ReadingOptions options) {
        errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
        // The invalid provider constant is returned and the error is recorded.
        return Definitions.LicenseProvider.LICENSEPROVIDER_INVALID;
    }

    @Override
    public Definitions.LicenseProvider getProductType() {
        return getProductType(Definitions.ReadingOptions.READING_OPT_NONE);
    }

    @Override
    public int getLicenseProductType() {
        return getLicenseProductType(Definitions.ReadingOptions.READING_OPT_NONE);
    }

    @Override
    public int getLicenseProductType(Definitions.ReadingOptions options) {
        errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
        return 0;
    }

    @Override
    public int getLicenseStartTime() {
        return getLicenseStartTime(Definitions.ReadingOptions.READING_OPT_NONE);
    }

    @Override
    public int getLicenseStartTime(Definitions.ReadingOptions options) {
        // Returns 0 without touching the error list.
        return 0;
    }

    @Override
    public int getLicenseTotalTime() {
        return getLicenseStartTime(Definitions.ReadingOptions.READING_OPT_NONE);
    }

    @Override
    public int getLicenseTotalTime(Definitions.ReadingOptions options) {
        // Returns 0 without touching the error list.
        return 0;
    }

    @Override
    public int getProductVersion(Definitions.ProductVersion pv, Definitions.ReadingOptions options) {
        // The requested version part is ignored; every part reads as 0.
        errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
        return 0;
    }

    @Override
    public int getProductVersion(Definitions.ProductVersion pv) {
        return getProductVersion(pv, Definitions.ReadingOptions.READING_OPT_NONE);
    }

    @Override
    public int getPrintDataPlatformVersion(Definitions.PrintDataPlatformVersion pv, Definitions.ReadingOptions options) {
        // Every print data platform version part reads as 0, with the error recorded.
        errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
        return 0;
    }

    @Override
    public int getPrintDataPlatformVersion(Definitions.PrintDataPlatformVersion pv) {
        return getPrintDataPlatformVersion(pv, Definitions.ReadingOptions.READING_OPT_NONE);
    }

    @Override
    public int getUpdateCount(Definitions.ReadingOptions options) {
        errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
        return 0;
    }

    @Override
    public int getUpdateCount() {
        return getUpdateCount(Definitions.ReadingOptions.READING_OPT_NONE);
    }

    @Override
    public boolean isActivitySupportedGroup(Definitions.PrinterGroup grp, Definitions.WorkflowActivity activity) {
        // Every printer group and activity pairing is reported unsupported.
        errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
        return false;
    }

    @Override
    public boolean isActivitySupportedPrinter(int id, Definitions.WorkflowActivity activity) {
        // Every printer id and activity pairing is reported unsupported.
        errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
        return false;
    }

    @Override
    public boolean isApplicationSupported(Definitions.Application app) {
        // Forwards with READING_OPT_NONE, so the Java-only exceptions in the overload apply to
        // this form as well.
        return isApplicationSupported(app, Definitions.ReadingOptions.READING_OPT_NONE);
    }

    @Override
    public boolean isApplicationSupported(Definitions.Application app, Definitions.ReadingOptions options) {
        // app.equals is called on the argument, so a null app throws NullPointerException before
        // any check. Each of the three listed applications is accepted only in Java-only mode:
        // APPLICATION_LAYOUT with runJavaOnly() true returns true and records nothing, while the
        // same value outside that mode falls through to the error and false.
        if (app.equals(Definitions.Application.APPLICATION_PROFILER))
            if (OnyxApp.runJavaOnly())
                return true;

        if (app.equals(Definitions.Application.APPLICATION_JNICLIENT))
            if (OnyxApp.runJavaOnly())
                return true;

        if (app.equals(Definitions.Application.APPLICATION_LAYOUT))
            if (OnyxApp.runJavaOnly())
                return true;

        // Reached for any application other than the three above, or for those three when the
        // Java-only check fails.
        errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
        return false;
    }

    @Override
    public boolean isCutterSupported(Definitions.CutterSupport type, Definitions.ReadingOptions options) {
        // The answer depends on which application OnyxSecurityManager reports, not on the cutter
        // type or the options. Under CUTSERVER every cutter type is supported and no error is
        // recorded.
        if (OnyxSecurityManager.getApplication().equals(OnyxSecurityManager.Application.CUTSERVER))
            return true;

        // Any other running application gets false and the recorded error, whatever the cutter
        // type.
        errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
        return false;
    }

    @Override
    public boolean isCutterSupported(Definitions.CutterSupport type) {
        return isCutterSupported(type, Definitions.ReadingOptions.READING_OPT_NONE);
    }

    @Override
    public boolean isGlobalFeatureSupported(Definitions.GlobalFeature ft, Definitions.ReadingOptions options) {
        errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
        return false;
    }

    @Override
    public boolean isGlobalFeatureSupported(Definitions.GlobalFeature ft) {
        return isGlobalFeatureSupported(ft, Definitions.ReadingOptions.READING_OPT_NONE);
    }

    @Override
    public boolean isJobTypeSupported(Definitions.JobType jt, Definitions.ReadingOptions options) {
        errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
        return false;
    }

    @Override
    public boolean isJobTypeSupported(Definitions.JobType jt) {
        return isJobTypeSupported(jt, Definitions.ReadingOptions.READING_OPT_NONE);
    }

    @Override
    public boolean isLayoutFeatureSupported(Definitions.LayoutFeature ft) {
        // This check has only this one-argument form, so it records the error itself.
        errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
        return false;
    }

    @Override
    public boolean isLicenseLimitSupported(Definitions.LicenseLimits xlimit, Definitions.ReadingOptions options) {
        // Every license limit is reported unsupported.
        errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
        return false;
    }

    @Override
    public boolean isLicenseLimitSupported(Definitions.LicenseLimits xlimit) {
        return isLicenseLimitSupported(xlimit, Definitions.ReadingOptions.READING_OPT_NONE);
    }

    @Override
    public boolean isPreflightFeatureSupported(Definitions.PreflightFeature ft, Definitions.ReadingOptions options) {
        errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
        return false;
    }

    @Override
    public boolean isPreflightFeatureSupported(Definitions.PreflightFeature ft) {
        return isPreflightFeatureSupported(ft, Definitions.ReadingOptions.READING_OPT_NONE);
    }

    @Override
    public boolean isPrereleaseFeatureSupported(Definitions.PrereleaseFeature ft,
            Definitions.ReadingOptions options) {
        // Every prerelease feature is reported unsupported.
        errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
        return false;
    }

    @Override
    public boolean isPrereleaseFeatureSupported(Definitions.PrereleaseFeature ft) {
        return isPrereleaseFeatureSupported(ft, Definitions.ReadingOptions.READING_OPT_NONE);
    }

    @Override
    public boolean isProfilerFeatureSupported(Definitions.ProfilerFeature ft, Definitions.ReadingOptions options) {
        errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
        return false;
    }

    @Override
    public boolean isPrintDataPlatformFeatureSupported(Definitions.PrintDataPlatformFeature ft, Definitions.ReadingOptions options) {
        errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
        return false;
    }

    @Override
    public boolean isPrintDataPlatformFeatureSupported(Definitions.PrintDataPlatformFeature ft) {
        return isPrintDataPlatformFeatureSupported(ft, Definitions.ReadingOptions.READING_OPT_NONE);
    }

    @Override
    public boolean isOnyxHubFeatureSupported(Definitions.OnyxHubFeature ft, Definitions.ReadingOptions options) {
        errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
        return false;
    }

    @Override
    public boolean isOnyxHubFeatureSupported(Definitions.OnyxHubFeature ft) {
        return isOnyxHubFeatureSupported(ft, Definitions.ReadingOptions.READING_OPT_NONE);
    }

    @Override
    public boolean isColorCheckFeatureSupported(Definitions.ColorCheckFeature ft, Definitions.ReadingOptions options) {
        errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
        return false;
    }

    @Override
    public boolean isColorCheckFeatureSupported(Definitions.ColorCheckFeature ft) {
        return isColorCheckFeatureSupported(ft, Definitions.ReadingOptions.READING_OPT_NONE);
    }

    @Override
    public boolean isAccuBoostFeatureSupported(Definitions.AccuBoostFeature ft) {
        // Declared before the overload it forwards to; the error is recorded by that two-argument
        // version.
        return isAccuBoostFeatureSupported(ft, Definitions.ReadingOptions.READING_OPT_NONE);
    }

    @Override
    public boolean isAccuBoostFeatureSupported(Definitions.AccuBoostFeature ft, Definitions.ReadingOptions options) {
        errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
        return false;
    }

    @Override
    public boolean isProfilerFeatureSupported(Definitions.ProfilerFeature ft) {
        // Forwards to the two-argument profiler check, which records the error.
        return isProfilerFeatureSupported(ft, Definitions.ReadingOptions.READING_OPT_NONE);
    }

    @Override
    public boolean isServerFeatureSupported(Definitions.ServerFeature ft, Definitions.ReadingOptions options) {
        errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
        return false;
    }

    @Override
    public boolean isServerFeatureSupported(Definitions.ServerFeature ft) {
        return isServerFeatureSupported(ft, Definitions.ReadingOptions.READING_OPT_NONE);
    }

    @Override
    public boolean refreshLicense() {
        // No refresh is attempted; false reports that the license was not refreshed.
        errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
        return false;
    }

    @Override
    public boolean isOEMIDSupported(Definitions.OEMType type, Definitions.ReadingOptions options) {
        // Every OEM type is reported unsupported.
        errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
        return false;
    }

    @Override
    public boolean isOEMIDSupported(Definitions.OEMType type) {
        return isOEMIDSupported(type, Definitions.ReadingOptions.READING_OPT_NONE);
    }

    @Override
    public int getSubscriptionExpiration(Definitions.ReadingOptions options) {
        // Returns 0 without recording an error, so the list is unchanged by subscription queries.
        return 0;
    }

    @Override
    public int getSubscriptionExpiration() {
        return getSubscriptionExpiration(Definitions.ReadingOptions.READING_OPT_NONE);
    }

    @Override
    public boolean isKeyExpired() {
        // False here means the key is not expired. Nothing is appended, so this check does not
        // change what getLastLicenseError reports.
        return false;
    }

    @Override
    public boolean isKeyWrongVersion() {
        // False for every call, with nothing recorded.
        return false;
    }

    @Override
    public boolean isKeyWrongProduct() {
        // False for every call, with nothing recorded.
        return false;
    }

    @Override
    public boolean containsLicenseError(Definitions.LicenseError error) {
        // Answers false for any argument; the shared error list is not read here, even when it
        // already holds the same value.
        return false;
    }

    @Override
    public boolean isTrial() {
        // Trial status is always false.
        return false;
    }

    @Override
    public Definitions.LicenseError generateLicenseFile(String filename, String key) {
        // Returns the error value directly without appending it, so getLastLicenseError does not
        // reflect this call and the filename and key are not used.
        return Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED;
    }
}
