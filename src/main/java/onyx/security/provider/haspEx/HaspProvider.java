/*
 * Presents whichever attached licence key the walk currently stands on as a single IProvider, used
 * as one shared instance from getInstance. The constructor fixes the order of key kinds as a list
 * of probes; loadNextKey runs them from the index held in next and keeps the first provider found
 * in currentKey. resetSecurityExProvider unloads the SRM kinds and sets both fields back so the
 * walk can start over. Every IProvider method goes through current(), which answers with
 * NoProvider while no key is held, so callers get a provider even before the first loadNextKey or
 * after the walk runs out.
 */
package onyx.security.provider.haspEx;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import onyx.framework.security.Definitions.*;
import onyx.framework.security.IProvider;
import onyx.framework.utils.ErrorLog;
import onyx.security.provider.empty.NoProvider;
import onyx.security.provider.hasp4.Hasp4Provider;
import onyx.security.provider.haspsrm.HaspSrmProvider_HL;
import onyx.security.provider.haspsrm.HaspSrmProvider_Net;
import onyx.security.provider.haspsrm.HaspSrmProvider_SW;

/**
 * The key viewer's provider: walks the attached keys one by one (SRM hardware, SRM network, SRM
 * software, then HASP4) and answers for the key it stands on. Before the first key and after the
 * last it answers as NoProvider.
 */
public class HaspProvider implements IProvider {

    /**
     * Created lazily on the first getInstance call; the private constructor means no other
     * instance can exist.
     */
    private static HaspProvider instance;

    /** The key kinds in the order they are walked. */
    private final List<Supplier<IProvider>> keyKinds = new ArrayList<Supplier<IProvider>>();
    /** Index of the next key kind loadNextKey tries. */
    private int next = 0;
    /**
     * Null before the first successful loadNextKey, after a walk that found nothing more, and
     * after a reset; current() substitutes NoProvider in each of those cases.
     */
    private IProvider currentKey = null;

    /**
     * Each supplier probes one key kind and yields its provider when present, or null when it is
     * absent. The order in which they are added is the order loadNextKey walks them: SRM hardware,
     * SRM network, SRM software, then HASP4.
     */
    private HaspProvider() {
        keyKinds.add(() -> HaspSrmProvider_HL.load() ? HaspSrmProvider_HL.getInstance() : null);
        keyKinds.add(() -> HaspSrmProvider_Net.load() ? HaspSrmProvider_Net.getInstance() : null);
        keyKinds.add(() -> HaspSrmProvider_SW.load() ? HaspSrmProvider_SW.getInstance() : null);
        keyKinds.add(() -> Hasp4Provider.pluggedIn() ? Hasp4Provider.getInstance() : null);
    }

    /**
     * Synchronized so that two threads making the first call cannot each build an instance.
     */
    public static synchronized HaspProvider getInstance() {
        if (instance == null)
            instance = new HaspProvider();
        return instance;
    }

    /**
     * Moves on to the next attached key.
     * @return false when no further key is found
     */
    public synchronized boolean loadNextKey() {
        // Cleared before searching so that a failed search leaves no stale key behind: the caller
        // gets false and every delegated call falls through to NoProvider.
        currentKey = null;
        while (next < keyKinds.size()) {
            IProvider key = null;
            try {
                // next is incremented before the probe runs, so a kind that returns null or throws
                // is passed over and is not tried again on later calls; only
                // resetSecurityExProvider goes back to the start.
                key = keyKinds.get(next++).get();
            }
            catch (NoClassDefFoundError | UnsatisfiedLinkError | NoSuchMethodError e) {
                // These errors arise when a key kind's classes, methods or native library cannot
                // be linked. They are logged at info level and the loop moves on to the next kind.
                // Any other throwable leaves the method, with next already past the kind that
                // threw.
                ErrorLog.getInstance().logInfo("Key kind not available: " + e.getMessage());
            }
            // Example: on a first call where HL load fails and Net load succeeds, next goes 0, 1,
            // 2, and the Net provider is kept. The following call then probes SW at 2 and HASP4 at
            // 3.
            if (key != null) {
                currentKey = key;
                return true;
            }
        }
        // Once next has reached the list size of four, every later call skips the loop and returns
        // false at once, until a reset.
        return false;
    }

    /**
     * Starts the walk again from the first key kind; the SRM keys are looked up afresh.
     */
    public synchronized void resetSecurityExProvider() {
        // The SRM kinds are unloaded so that their load calls during the next walk look the keys
        // up afresh. HASP4 has no unload here, but its pluggedIn check runs again on every probe
        // anyway.
        HaspSrmProvider_HL.unload();
        HaspSrmProvider_Net.unload();
        HaspSrmProvider_SW.unload();
        // Both fields are reset under the same lock as loadNextKey, so a concurrent walk sees
        // either the old position or the fresh start, never a mix of the two.
        next = 0;
        currentKey = null;
    }

    /**
     * @return the host holding the licence of a network key; the key API reports none, so this
     *         is empty
     */
    public String getLicenseLocation() {
        // A constant that does not depend on the current key and is not delegated.
        return "";
    }

    /**
     * Synchronized so that it reads the latest currentKey written by loadNextKey or a reset. With
     * no key held, the NoProvider instance answers instead.
     */
    private synchronized IProvider current() {
        return currentKey != null ? currentKey : NoProvider.getInstance();
    }

    /**
     * The delegating methods are not synchronized. Each picks its provider through current() and
     * then calls it outside the lock, so a concurrent loadNextKey or reset can change the key
     * between two calls. A caller reading several values about one key should not move the walk in
     * the meantime.
     */
    @Override
    public LicenseError activateLicense(String serial) {
        return current().activateLicense(serial);
    }

    @Override
    public LicenseError updateLicense(String serial) {
        return current().updateLicense(serial);
    }

    @Override
    public int getNumAvailLicenses(Application handle) {
        return current().getNumAvailLicenses(handle);
    }

    @Override
    public int getMaxLicense(Application handle) {
        return current().getMaxLicense(handle);
    }

    /**
     * The amount is passed on unchanged; how many licences are granted is decided entirely by the
     * provider for the current key.
     */
    @Override
    public int getLicenses(Application handle, int amt) {
        return current().getLicenses(handle, amt);
    }

    @Override
    public boolean setParentAppHandle(Application handle) {
        return current().setParentAppHandle(handle);
    }

    /**
     * Releases go to whichever key is current at the time of this call, which may not be the key
     * the licences were taken from if the walk has moved on since.
     */
    @Override
    public int releaseLicenses(Application handle, int amt) {
        return current().releaseLicenses(handle, amt);
    }

    /**
     * Each overload with ReadingOptions goes to the matching overload of the current provider. No
     * default options are filled in here, and the option-less form stays option-less.
     */
    @Override
    public String getKeyProductName(ReadingOptions options) {
        return current().getKeyProductName(options);
    }

    @Override
    public String getKeyProductName() {
        return current().getKeyProductName();
    }

    @Override
    public long getAreaCredits() {
        return current().getAreaCredits();
    }

    @Override
    public JavaPackage getJavaPackageID(ReadingOptions options) {
        return current().getJavaPackageID(options);
    }

    @Override
    public JavaPackage getJavaPackageID() {
        return current().getJavaPackageID();
    }

    /**
     * Reports the error of the provider current at this call. After the walk moves to another key,
     * it reflects that key rather than the one before it.
     */
    @Override
    public LicenseError getLastLicenseError() {
        return current().getLastLicenseError();
    }

    @Override
    public int getLicenseExpirationDate(ReadingOptions options) {
        return current().getLicenseExpirationDate(options);
    }

    /**
     * Dates and day counts are returned exactly as the current provider gives them; no conversion
     * or caching happens at this level.
     */
    @Override
    public int getLicenseExpirationDate() {
        return current().getLicenseExpirationDate();
    }

    @Override
    public int getExpirationDateForFeature(Application type, boolean appRestricted, ReadingOptions options) {
        return current().getExpirationDateForFeature(type, appRestricted, options);
    }

    @Override
    public int getExpirationDateForFeature(Application type, boolean appRestricted) {
        return current().getExpirationDateForFeature(type, appRestricted);
    }

    @Override
    public int getLicenseRemainingDays(ReadingOptions options) {
        return current().getLicenseRemainingDays(options);
    }

    @Override
    public int getLicenseRemainingDays() {
        return current().getLicenseRemainingDays();
    }

    @Override
    public int getRemainingDaysForFeature(Application type, boolean appRestricted) {
        return current().getRemainingDaysForFeature(type, appRestricted);
    }

    @Override
    public int getRemainingDaysForFeature(Application type, boolean appRestricted, ReadingOptions options) {
        return current().getRemainingDaysForFeature(type, appRestricted, options);
    }

    @Override
    public int getNumLFPClients(ReadingOptions options) {
        return current().getNumLFPClients(options);
    }

    @Override
    public int getNumLFPClients() {
        return current().getNumLFPClients();
    }

    @Override
    public int getNumLFPLiteClients(ReadingOptions options) {
        return current().getNumLFPLiteClients(options);
    }

    @Override
    public int getNumLFPLiteClients() {
        return current().getNumLFPLiteClients();
    }

    @Override
    public int getLicensePort() {
        return current().getLicensePort();
    }

    @Override
    public String getLicenseSerial(ReadingOptions options) {
        return current().getLicenseSerial(options);
    }

    @Override
    public String getLicenseSerial() {
        return current().getLicenseSerial();
    }

    @Override
    public double getLicenseSerialNum(ReadingOptions options) {
        return current().getLicenseSerialNum(options);
    }

    @Override
    public double getLicenseSerialNum() {
        return current().getLicenseSerialNum();
    }

    @Override
    public String getProductID(ReadingOptions options) {
        return current().getProductID(options);
    }

    @Override
    public String getProductID() {
        return current().getProductID();
    }

    @Override
    public LicenseType getLicenseType(ReadingOptions options) {
        return current().getLicenseType(options);
    }

    @Override
    public LicenseType getLicenseType() {
        return current().getLicenseType();
    }

    @Override
    public int getLicenseVersion(ReadingOptions options) {
        return current().getLicenseVersion(options);
    }

    @Override
    public int getLicenseVersion() {
        return current().getLicenseVersion();
    }

    @Override
    public int getMaxLicensePrinters(ReadingOptions options) {
        return current().getMaxLicensePrinters(options);
    }

    @Override
    public int getMaxLicensePrinters() {
        return current().getMaxLicensePrinters();
    }

    /**
     * The parameter name differs from the other overloads, but it is passed on in the same way.
     */
    @Override
    public int getMaxNumQueues(ReadingOptions xoptions) {
        return current().getMaxNumQueues(xoptions);
    }

    @Override
    public int getMaxNumQueues() {
        return current().getMaxNumQueues();
    }

    @Override
    public int getMaxNumSupportedPrinters(ReadingOptions options) {
        return current().getMaxNumSupportedPrinters(options);
    }

    @Override
    public int getMaxNumSupportedPrinters() {
        return current().getMaxNumSupportedPrinters();
    }

    /**
     * The printer id is forwarded unchanged; whether it is supported depends only on the key
     * currently held.
     */
    @Override
    public boolean isPrinterSupported(int id, ReadingOptions options) {
        return current().isPrinterSupported(id, options);
    }

    @Override
    public boolean isPrinterSupported(int id) {
        return current().isPrinterSupported(id);
    }

    @Override
    public int getNumQueues(ReadingOptions options) {
        return current().getNumQueues(options);
    }

    @Override
    public int getNumQueues() {
        return current().getNumQueues();
    }

    @Override
    public int getNumRips(ReadingOptions options) {
        return current().getNumRips(options);
    }

    @Override
    public int getNumRips() {
        return current().getNumRips();
    }

    @Override
    public OEMType getOEMID() {
        return current().getOEMID();
    }

    @Override
    public int getOMBCSId() {
        return current().getOMBCSId();
    }

    @Override
    public int getPSFontSerial(ReadingOptions options) {
        return current().getPSFontSerial(options);
    }

    @Override
    public int getPSFontSerial() {
        return current().getPSFontSerial();
    }

    @Override
    public LicenseProvider getProductType(ReadingOptions options) {
        return current().getProductType(options);
    }

    @Override
    public LicenseProvider getProductType() {
        return current().getProductType();
    }

    /**
     * The overload pairs for product type, start time and total time are listed in the opposite
     * order to the rest, but they delegate in the same way.
     */
    @Override
    public int getLicenseProductType() {
        return current().getLicenseProductType();
    }

    @Override
    public int getLicenseProductType(ReadingOptions options) {
        return current().getLicenseProductType(options);
    }

    @Override
    public int getLicenseStartTime() {
        return current().getLicenseStartTime();
    }

    @Override
    public int getLicenseStartTime(ReadingOptions options) {
        return current().getLicenseStartTime(options);
    }

    @Override
    public int getLicenseTotalTime() {
        return current().getLicenseTotalTime();
    }

    @Override
    public int getLicenseTotalTime(ReadingOptions options) {
        return current().getLicenseTotalTime(options);
    }

    @Override
    public int getProductVersion(ProductVersion pv, ReadingOptions options) {
        return current().getProductVersion(pv, options);
    }

    @Override
    public int getProductVersion(ProductVersion pv) {
        return current().getProductVersion(pv);
    }

    @Override
    public int getPrintDataPlatformVersion(PrintDataPlatformVersion pv, ReadingOptions options) {
        return current().getPrintDataPlatformVersion(pv, options);
    }

    @Override
    public int getPrintDataPlatformVersion(PrintDataPlatformVersion pv) {
        return current().getPrintDataPlatformVersion(pv);
    }

    @Override
    public int getUpdateCount(ReadingOptions options) {
        return current().getUpdateCount(options);
    }

    @Override
    public int getUpdateCount() {
        return current().getUpdateCount();
    }

    /**
     * Group and printer activity checks both consult only the current key. No combination of
     * answers across attached keys is made here.
     */
    @Override
    public boolean isActivitySupportedGroup(PrinterGroup grp, WorkflowActivity activity) {
        return current().isActivitySupportedGroup(grp, activity);
    }

    @Override
    public boolean isActivitySupportedPrinter(int id, WorkflowActivity activity) {
        return current().isActivitySupportedPrinter(id, activity);
    }

    @Override
    public boolean isApplicationSupported(Application app) {
        return current().isApplicationSupported(app);
    }

    @Override
    public boolean isApplicationSupported(Application app, ReadingOptions options) {
        return current().isApplicationSupported(app, options);
    }

    @Override
    public boolean isCutterSupported(CutterSupport type, ReadingOptions options) {
        return current().isCutterSupported(type, options);
    }

    @Override
    public boolean isCutterSupported(CutterSupport type) {
        return current().isCutterSupported(type);
    }

    @Override
    public boolean isGlobalFeatureSupported(GlobalFeature ft, ReadingOptions options) {
        return current().isGlobalFeatureSupported(ft, options);
    }

    @Override
    public boolean isGlobalFeatureSupported(GlobalFeature ft) {
        return current().isGlobalFeatureSupported(ft);
    }

    @Override
    public boolean isJobTypeSupported(JobType jt, ReadingOptions options) {
        return current().isJobTypeSupported(jt, options);
    }

    @Override
    public boolean isJobTypeSupported(JobType jt) {
        return current().isJobTypeSupported(jt);
    }

    @Override
    public boolean isLayoutFeatureSupported(LayoutFeature ft) {
        return current().isLayoutFeatureSupported(ft);
    }

    @Override
    public boolean isLicenseLimitSupported(LicenseLimits xlimit, ReadingOptions options) {
        return current().isLicenseLimitSupported(xlimit, options);
    }

    @Override
    public boolean isLicenseLimitSupported(LicenseLimits xlimit) {
        return current().isLicenseLimitSupported(xlimit);
    }

    @Override
    public boolean isPreflightFeatureSupported(PreflightFeature ft, ReadingOptions options) {
        return current().isPreflightFeatureSupported(ft, options);
    }

    @Override
    public boolean isPreflightFeatureSupported(PreflightFeature ft) {
        return current().isPreflightFeatureSupported(ft);
    }

    @Override
    public boolean isPrereleaseFeatureSupported(PrereleaseFeature ft, ReadingOptions options) {
        return current().isPrereleaseFeatureSupported(ft, options);
    }

    @Override
    public boolean isPrereleaseFeatureSupported(PrereleaseFeature ft) {
        return current().isPrereleaseFeatureSupported(ft);
    }

    @Override
    public boolean isProfilerFeatureSupported(ProfilerFeature ft, ReadingOptions options) {
        return current().isProfilerFeatureSupported(ft, options);
    }

    @Override
    public boolean isPrintDataPlatformFeatureSupported(PrintDataPlatformFeature ft, ReadingOptions options) {
        return current().isPrintDataPlatformFeatureSupported(ft, options);
    }

    @Override
    public boolean isPrintDataPlatformFeatureSupported(PrintDataPlatformFeature ft) {
        return current().isPrintDataPlatformFeatureSupported(ft);
    }

    @Override
    public boolean isOnyxHubFeatureSupported(OnyxHubFeature ft, ReadingOptions options) {
        return current().isOnyxHubFeatureSupported(ft, options);
    }

    @Override
    public boolean isOnyxHubFeatureSupported(OnyxHubFeature ft) {
        return current().isOnyxHubFeatureSupported(ft);
    }

    @Override
    public boolean isColorCheckFeatureSupported(ColorCheckFeature ft, ReadingOptions options) {
        return current().isColorCheckFeatureSupported(ft, options);
    }

    @Override
    public boolean isColorCheckFeatureSupported(ColorCheckFeature ft) {
        return current().isColorCheckFeatureSupported(ft);
    }

    @Override
    public boolean isAccuBoostFeatureSupported(AccuBoostFeature ft) {
        return current().isAccuBoostFeatureSupported(ft);
    }

    @Override
    public boolean isAccuBoostFeatureSupported(AccuBoostFeature ft, ReadingOptions options) {
        return current().isAccuBoostFeatureSupported(ft, options);
    }

    @Override
    public boolean isProfilerFeatureSupported(ProfilerFeature ft) {
        return current().isProfilerFeatureSupported(ft);
    }

    @Override
    public boolean isServerFeatureSupported(ServerFeature ft, ReadingOptions options) {
        return current().isServerFeatureSupported(ft, options);
    }

    @Override
    public boolean isServerFeatureSupported(ServerFeature ft) {
        return current().isServerFeatureSupported(ft);
    }

    /**
     * Refreshes only the key currently held; the position of the walk and currentKey are left as
     * they are.
     */
    @Override
    public boolean refreshLicense() {
        return current().refreshLicense();
    }

    @Override
    public boolean isOEMIDSupported(OEMType type, ReadingOptions options) {
        return current().isOEMIDSupported(type, options);
    }

    @Override
    public boolean isOEMIDSupported(OEMType type) {
        return current().isOEMIDSupported(type);
    }

    @Override
    public int getSubscriptionExpiration(ReadingOptions options) {
        return current().getSubscriptionExpiration(options);
    }

    @Override
    public int getSubscriptionExpiration() {
        return current().getSubscriptionExpiration();
    }

    /**
     * Expiry, version and product checks describe the key the walk stands on. Before the first
     * loadNextKey they are answered by NoProvider.
     */
    @Override
    public boolean isKeyExpired() {
        return current().isKeyExpired();
    }

    @Override
    public boolean isKeyWrongVersion() {
        return current().isKeyWrongVersion();
    }

    @Override
    public boolean isKeyWrongProduct() {
        return current().isKeyWrongProduct();
    }

    /**
     * Asks only the current provider; errors raised by keys visited earlier in the walk are not
     * consulted.
     */
    @Override
    public boolean containsLicenseError(LicenseError error) {
        return current().containsLicenseError(error);
    }

    @Override
    public boolean isTrial() {
        return current().isTrial();
    }

    /**
     * Also delegated, so with no key held the NoProvider instance handles the request for the
     * given file name and key.
     */
    @Override
    public LicenseError generateLicenseFile(String filename, String key) {
        return current().generateLicenseFile(filename, key);
    }
}
