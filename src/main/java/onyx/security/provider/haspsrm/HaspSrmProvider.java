/*
 * Wraps a native licence engine behind IProvider, exposed as a lazily created static singleton.
 * The constructor runs under the class lock: it loads one of two native libraries, then registers
 * the native methods, and records the outcome in isLoaded. Most queries are native methods that
 * take a ReadingOptions argument, each paired with a Java overload that passes READING_OPT_NONE.
 * The plain Java methods return fixed values, map an application to a licence count through other
 * queries, or read server and port from a settings properties file before calling the native
 * activateLicense. Callers are expected to call load() first and to use the provider only when it
 * returns true.
 */
package onyx.security.provider.haspsrm;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.SneakyThrows;
import net.jcip.annotations.GuardedBy;

import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.security.Definitions;
import onyx.framework.security.IProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.DllLoader;
import onyx.framework.utils.ErrorLog;
import onyx.security.registration.ActivationDialog;

/**
 * Helper interface to access the Sentinel Hasp SRM product key engine. This
 * helper class is the interface to access the product key through the native
 * JNI code Hasp Sentinel engine code. This class implements the IProvider
 * interface, providing access to all the functions provided by the base class.
 */
@LanguageResourceKey("null")
public class HaspSrmProvider implements IProvider {

    /**
     * Per-instance result of construction. It is true only when a native library was loaded and
     * RegisterNatives did not throw; every other constructor path leaves it false.
     */
    protected AtomicBoolean isLoaded;
    /**
     * Lazily created singleton. getInstance sets it and unload clears it, and both are static
     * synchronized methods, so they use the same class monitor as the constructor's lock.
     */
    protected static HaspSrmProvider instance = null;
    /**
     * Reentrancy guard. The class monitor is reentrant, so only the constructing thread can get
     * past the lock while this is set. A nested construction, for example one reached through
     * getInstance while the instance is still null, returns a disabled provider instead of loading
     * the libraries a second time.
     */
    @GuardedBy("HaspSrmProvider.class")
    protected static boolean initializing = false;

    /**
     * Class constructor. SRM Hasp Key provider, load and initialize the DLL
     * containing the native methods and register those methods with the JVM.
     * 
     * The following will cause this constructor to produce a "disabled"
     * provider:
     * 
     * <ul>
     * <li>Application is run in Java-only mode.
     * <li>Initialization is already in progress.
     * </ul>
     * 
     */
    public HaspSrmProvider() {
        // Uses the same monitor as the static synchronized getInstance and unload, so construction
        // never overlaps with them on another thread.
        synchronized (HaspSrmProvider.class) {
            try {
                // Allocated before any early return, so that load() and other readers of isLoaded
                // never see a null field, even on the disabled paths.
                isLoaded = new AtomicBoolean(false);
                // Initialization is already in progress.
                if (initializing) {
                    isLoaded.set(false);
                    return;
                }

                // Set before any loading work begins. The finally block clears it on every exit:
                // early returns, exceptions and normal completion.
                initializing = true;

                // In Java-only mode no native library is touched and no error dialog is shown. The
                // provider simply stays disabled.
                if (OnyxApp.runJavaOnly()) {
                    isLoaded.set(false);
                    return;
                }

                // The || short-circuits, so OnxKeyJNI is tried first and OnxJNI is tried only if
                // that load reports failure. Success of either library sets the flag to true.
                isLoaded.set(DllLoader.load("OnxKeyJNI") || DllLoader.load("OnxJNI"));

                // When neither library loaded, the user sees a localized message and the process
                // ends with exit status 3. The constructor does not return on this path, and the
                // finally block does not run either, because System.exit does not complete
                // normally.
                if (!isLoaded.get() && !OnyxApp.runJavaOnly()) {
                    // The message text comes from the resource key "cannot_load_jni", looked up
                    // for this class.
                    MessageDialog dialog = new MessageDialog(null, ResourceProvider.Factory.getInstance()
                            .getString(getClass(), "cannot_load_jni"), "",
                            0);
                    dialog.showDialog(true);
                    ErrorLog.getInstance().logInfo("Can't load OnxJNI native libarary.");
                    System.exit(3);
                }

                // Registration is attempted only after a library is loaded. RegisterNatives is
                // itself native and has no implementation until then.
                if (isLoaded.get()) {
                    // Register Java methods with native code.
                    try {
                        RegisterNatives();
                    } catch (Exception ex) {
                        // A failure to register leaves the provider disabled but keeps the process
                        // running, unlike a failure to load the library. The message goes to
                        // standard output, not to ErrorLog.
                        System.out.println(ex.getMessage());
                        isLoaded.set(false);
                    } catch (Error err) {
                        System.out.println(err.getMessage());
                        isLoaded.set(false);
                    }
                }
            } finally {
                // Clearing the flag lets a later construction, such as one after unload(), run the
                // full loading sequence again instead of being treated as reentrant.
                initializing = false;
            }

        }
    }

    /**
     * JNI native method to register the local defined HaspSrmProvider
     * JNI methods.
     */
    private native static void RegisterNatives();

    /**
     * Retrieve the single instance of the SRM Hasp product key this method uses
     * a synchronized block in order to make this lazy initialization thread
     * safe.
     * 
     * 
     * @return the object reference to the singleton or null
     */
    synchronized public static HaspSrmProvider getInstance() {
        // The first call constructs the provider, and the constructor's outcome is cached. A
        // disabled provider is kept too, so loading is not retried until unload() clears the
        // field. The returned reference is a constructed object, never null.
        if (instance == null) {
            instance = new HaspSrmProvider();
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
        // The first call to load() is what triggers native loading through getInstance. The result
        // is the cached isLoaded flag of that instance.
        HaspSrmProvider i = getInstance();
        if (i == null) {
            return false;
        }

        return i.isLoaded.get();
    }

    /**
     * Discards the singleton instance.
     */
    synchronized public static void unload() {
        // Only the Java reference is dropped; native libraries already loaded stay in the JVM. The
        // next getInstance builds a new provider and repeats every constructor step.
        instance = null;
    }

    /**************************************************************************
     * JNI native methods exported from OnxKeyJNI or OnxJNI.
     * 
     **************************************************************************/

    /**
     * update current license
     * 
     * @return the resulting license error
     */
    public native Definitions.LicenseError updateLicense(String c2vFilePath);



    /**
     * retrieve the current available area credits. In SRM, it returns 0.
     * 
     * @return the area credits
     */
    public long getAreaCredits() {
        // in SRM the getAreaCredits is not used
        return 0;
    }

    /**
     * Name of the BCS ASIC options file.
     * <p>
     * <b>THIS METHOD IS DEPRECATED.</b>
     * 
     * @return always null
     */
    @Deprecated
    public String getBCSFileName() {
        // Fixed value; no native call is made.
        return null;
    }

    public native Definitions.JavaPackage getJavaPackageID(Definitions.ReadingOptions Options);

    /**
     * Like every no-argument overload below, this delegates to its native counterpart with
     * READING_OPT_NONE, so both forms return the same native result for the default reading mode.
     */
    public Definitions.JavaPackage getJavaPackageID() {
        return getJavaPackageID(Definitions.ReadingOptions.READING_OPT_NONE);
    }


    /**
     * Has no ReadingOptions overload. It reports whatever error the native engine last recorded.
     */
    public native Definitions.LicenseError getLastLicenseError();

    public native int getLicenseExpirationDate(Definitions.ReadingOptions Options);

    @Override
    public int getLicenseExpirationDate() {
        // This overload is the IProvider method; the native version with options is not part of
        // that interface.
        return getLicenseExpirationDate(Definitions.ReadingOptions.READING_OPT_NONE);
    }

    public native int getExpirationDateForFeature(Definitions.Application feature, boolean checkRemainingTime,
            Definitions.ReadingOptions options);

    public int getExpirationDateForFeature(Definitions.Application feature, boolean checkRemainingTime) {
        return getExpirationDateForFeature(feature, checkRemainingTime, Definitions.ReadingOptions.READING_OPT_NONE);
    }

    public native int getLicenseRemainingDays(Definitions.ReadingOptions options);

    public int getLicenseRemainingDays() {
        return getLicenseRemainingDays(Definitions.ReadingOptions.READING_OPT_NONE);
    }

    public native int getRemainingDaysForFeature(Definitions.Application feature, boolean checkRemainingTime,
            Definitions.ReadingOptions options);

    public int getRemainingDaysForFeature(Definitions.Application feature, boolean checkRemainingTime) {
        return getRemainingDaysForFeature(feature, checkRemainingTime, Definitions.ReadingOptions.READING_OPT_NONE);
    }


    public native int getLicensePort();

    public native String getLicenseSerial(Definitions.ReadingOptions options);

    @Override
    public String getLicenseSerial() {
        // Adds a fixed "SRM-" prefix to the native serial. For example, a native value of "12345"
        // is returned as "SRM-12345", and a null native result becomes "SRM-null" through string
        // concatenation.
        return "SRM-" + getLicenseSerial(Definitions.ReadingOptions.READING_OPT_NONE);
    }

    public native String getProductID(Definitions.ReadingOptions options);

    public String getProductID() {
        return getProductID(Definitions.ReadingOptions.READING_OPT_NONE);
    }

    /**
     * Same serial as a number; no prefix is added here.
     */
    public native double getLicenseSerialNum(Definitions.ReadingOptions options);

    public double getLicenseSerialNum() {
        return getLicenseSerialNum(Definitions.ReadingOptions.READING_OPT_NONE);
    }

    public native Definitions.LicenseType getLicenseType(Definitions.ReadingOptions options);

    public Definitions.LicenseType getLicenseType() {
        return getLicenseType(Definitions.ReadingOptions.READING_OPT_NONE);
    }

    public native int getLicenseVersion(Definitions.ReadingOptions options);

    public int getLicenseVersion() {
        return getLicenseVersion(Definitions.ReadingOptions.READING_OPT_NONE);
    }

    public native int getMaxLicensePrinters(Definitions.ReadingOptions options);

    public int getMaxLicensePrinters() {
        return getMaxLicensePrinters(Definitions.ReadingOptions.READING_OPT_NONE);
    }


    public native int getMaxNumQueues(Definitions.ReadingOptions options);

    public int getMaxNumQueues() {
        return getMaxNumQueues(Definitions.ReadingOptions.READING_OPT_NONE);
    }

    public native int getMaxNumSupportedPrinters(Definitions.ReadingOptions options);

    public int getMaxNumSupportedPrinters() {
        return getMaxNumSupportedPrinters(Definitions.ReadingOptions.READING_OPT_NONE);
    }

    public native boolean isPrinterSupported(int printerID, Definitions.ReadingOptions options);

    public boolean isPrinterSupported(int printerID) {
        return isPrinterSupported(printerID, Definitions.ReadingOptions.READING_OPT_NONE);
    }

    public native int getNumQueues(Definitions.ReadingOptions options);

    public int getNumQueues() {
        return getNumQueues(Definitions.ReadingOptions.READING_OPT_NONE);
    }

    public native int getNumRips(Definitions.ReadingOptions options);

    public int getNumRips() {
        return getNumRips(Definitions.ReadingOptions.READING_OPT_NONE);
    }

    /**
     * No ReadingOptions variant exists, so the native default applies.
     */
    public native Definitions.OEMType getOEMID();

    /**
     * Both activity checks have no ReadingOptions parameter and are called directly on the native
     * side.
     */
    public native boolean isActivitySupportedGroup(Definitions.PrinterGroup group, Definitions.WorkflowActivity activity);

    public native boolean isActivitySupportedPrinter(int printerID, Definitions.WorkflowActivity activity);

    /**
     * OEM BCS id.
     * <p>
     * <b>THIS METHOD IS DEPRECATED.</b>
     * 
     * @return always 0
     */
    @Deprecated
    public int getOMBCSId() {
        // Fixed value; no native call is made.
        return 0;
    }

    public native int getPSFontSerial(Definitions.ReadingOptions options);

    public int getPSFontSerial() {
        return getPSFontSerial(Definitions.ReadingOptions.READING_OPT_NONE);
    }

    public native Definitions.LicenseProvider getProductType(Definitions.ReadingOptions options);

    public Definitions.LicenseProvider getProductType() {
        return getProductType(Definitions.ReadingOptions.READING_OPT_NONE);
    }

    public native int getNumLFPClients(Definitions.ReadingOptions options);

    public int getNumLFPClients() {
        return getNumLFPClients(Definitions.ReadingOptions.READING_OPT_NONE);
    }

    public native int getNumLFPLiteClients(Definitions.ReadingOptions options);

    public int getNumLFPLiteClients() {
        return getNumLFPLiteClients(Definitions.ReadingOptions.READING_OPT_NONE);
    }

    public native int getLicenseProductType(Definitions.ReadingOptions options);

    public int getLicenseProductType() {
        return getLicenseProductType(Definitions.ReadingOptions.READING_OPT_NONE);
    }

    public native int getLicenseStartTime(Definitions.ReadingOptions options);

    public int getLicenseStartTime() {
        return getLicenseStartTime(Definitions.ReadingOptions.READING_OPT_NONE);
    }

    public native int getLicenseTotalTime(Definitions.ReadingOptions options);

    public int getLicenseTotalTime() {
        return getLicenseTotalTime(Definitions.ReadingOptions.READING_OPT_NONE);
    }

    public native int getProductVersion(Definitions.ProductVersion productVersion, Definitions.ReadingOptions options);

    public int getProductVersion(Definitions.ProductVersion productVersion) {
        return getProductVersion(productVersion, Definitions.ReadingOptions.READING_OPT_NONE);
    }

    public native int getPrintDataPlatformVersion(Definitions.PrintDataPlatformVersion pdp_version,
            Definitions.ReadingOptions options);

    public int getPrintDataPlatformVersion(Definitions.PrintDataPlatformVersion pdp_version) {
        return getPrintDataPlatformVersion(pdp_version, Definitions.ReadingOptions.READING_OPT_NONE);
    }

    public native int getUpdateCount(Definitions.ReadingOptions options);

    public int getUpdateCount() {
        return getUpdateCount(Definitions.ReadingOptions.READING_OPT_NONE);
    }

    public native int getSubscriptionExpiration(Definitions.ReadingOptions options);

    public int getSubscriptionExpiration() {
        return getSubscriptionExpiration(Definitions.ReadingOptions.READING_OPT_NONE);
    }

    public native boolean isApplicationSupported(Definitions.Application appID, Definitions.ReadingOptions options);

    public boolean isApplicationSupported(Definitions.Application appID) {
        return isApplicationSupported(appID, Definitions.ReadingOptions.READING_OPT_NONE);
    }

    public native boolean isCutterSupported(Definitions.CutterSupport cutID, Definitions.ReadingOptions options);

    public boolean isCutterSupported(Definitions.CutterSupport cutID) {
        return isCutterSupported(cutID, Definitions.ReadingOptions.READING_OPT_NONE);
    }

    public native boolean isGlobalFeatureSupported(Definitions.GlobalFeature optID, Definitions.ReadingOptions options);

    public boolean isGlobalFeatureSupported(Definitions.GlobalFeature optID) {
        return isGlobalFeatureSupported(optID, Definitions.ReadingOptions.READING_OPT_NONE);
    }

    public native boolean isJobTypeSupported(Definitions.JobType options, Definitions.ReadingOptions namehelp);

    public boolean isJobTypeSupported(Definitions.JobType options) {
        return isJobTypeSupported(options, Definitions.ReadingOptions.READING_OPT_NONE);
    }

    public native boolean isLicenseLimitSupported(Definitions.LicenseLimits licenseLimit,
            Definitions.ReadingOptions options);

    public boolean isLicenseLimitSupported(Definitions.LicenseLimits licenseLimit) {
        return isLicenseLimitSupported(licenseLimit, Definitions.ReadingOptions.READING_OPT_NONE);
    }

    public native boolean isPreflightFeatureSupported(Definitions.PreflightFeature fcID, Definitions.ReadingOptions options);

    public boolean isPreflightFeatureSupported(Definitions.PreflightFeature fcID) {
        return isPreflightFeatureSupported(fcID, Definitions.ReadingOptions.READING_OPT_NONE);
    }

    public native boolean isPrereleaseFeatureSupported(Definitions.PrereleaseFeature fcID,
            Definitions.ReadingOptions options);

    public boolean isPrereleaseFeatureSupported(Definitions.PrereleaseFeature fcID) {
        return isPrereleaseFeatureSupported(fcID, Definitions.ReadingOptions.READING_OPT_NONE);
    }

    public native boolean isProfilerFeatureSupported(Definitions.ProfilerFeature fcID, Definitions.ReadingOptions options);

    public boolean isProfilerFeatureSupported(Definitions.ProfilerFeature fcID) {
        return isProfilerFeatureSupported(fcID, Definitions.ReadingOptions.READING_OPT_NONE);
    }

    public native boolean isPrintDataPlatformFeatureSupported(Definitions.PrintDataPlatformFeature feature,
            Definitions.ReadingOptions options);

    public boolean isPrintDataPlatformFeatureSupported(Definitions.PrintDataPlatformFeature feature) {
        return isPrintDataPlatformFeatureSupported(feature, Definitions.ReadingOptions.READING_OPT_NONE);
    }

    public native boolean isOnyxHubFeatureSupported(Definitions.OnyxHubFeature feature, Definitions.ReadingOptions options);

    public boolean isOnyxHubFeatureSupported(Definitions.OnyxHubFeature feature) {
        return isOnyxHubFeatureSupported(feature, Definitions.ReadingOptions.READING_OPT_NONE);
    }

    public native boolean isColorCheckFeatureSupported(Definitions.ColorCheckFeature ccFeature,
            Definitions.ReadingOptions options);

    public boolean isColorCheckFeatureSupported(Definitions.ColorCheckFeature ccFeature) {
        return isColorCheckFeatureSupported(ccFeature, Definitions.ReadingOptions.READING_OPT_NONE);
    }

    public native boolean isAccuBoostFeatureSupported(Definitions.AccuBoostFeature feature,
            Definitions.ReadingOptions options);

    public boolean isAccuBoostFeatureSupported(Definitions.AccuBoostFeature feature) {
        return isAccuBoostFeatureSupported(feature, Definitions.ReadingOptions.READING_OPT_NONE);
    }

    public native boolean isServerFeatureSupported(Definitions.ServerFeature feature, Definitions.ReadingOptions options);

    public boolean isServerFeatureSupported(Definitions.ServerFeature feature) {
        return isServerFeatureSupported(feature, Definitions.ReadingOptions.READING_OPT_NONE);
    }

    /**
     * @param feature Feature to check
     * @param options Options
     * @return true if feature is supported
     */
    public native boolean isLayoutFeatureSupported(Definitions.LayoutFeature feature, Definitions.ReadingOptions options);

    /**
     * @param feature Feature to check
     * @return true if feature is supported
     */
    public boolean isLayoutFeatureSupported(Definitions.LayoutFeature feature) {
        return isLayoutFeatureSupported(feature, Definitions.ReadingOptions.READING_OPT_NONE);
    }

    public native boolean isOEMIDSupported(Definitions.OEMType oemID, Definitions.ReadingOptions options);

    public boolean isOEMIDSupported(Definitions.OEMType oemID) {
        return isOEMIDSupported(oemID, Definitions.ReadingOptions.READING_OPT_NONE);
    }

    /**
     * Native refresh of the licence data; its boolean result is passed through unchanged.
     */
    public native boolean refreshLicense();

    public native String getKeyProductName(Definitions.ReadingOptions Options);

    public String getKeyProductName() {
        return getKeyProductName(Definitions.ReadingOptions.READING_OPT_NONE);
    }


    public native boolean isWrongProductKey(Definitions.ReadingOptions Options);

    public boolean isWrongProductKey() {
        return isWrongProductKey(Definitions.ReadingOptions.READING_OPT_NONE);
    }


    public native boolean isWrongVersionKey(Definitions.ReadingOptions Options);

    public boolean isWrongVersionKey() {
        return isWrongVersionKey(Definitions.ReadingOptions.READING_OPT_NONE);
    }


    public native boolean isExpiredKey(Definitions.ReadingOptions Options);

    public boolean isExpiredKey() {
        return isExpiredKey(Definitions.ReadingOptions.READING_OPT_NONE);
    }

    /**
     * releaseLicenses and getLicenses take a count of licences for one application, and return an
     * int computed natively.
     */
    public native int releaseLicenses(Definitions.Application option, int numLic);

    public native int getLicenses(Definitions.Application option, int numLic);


    public native boolean setParentAppHandle(Definitions.Application option);

    public native int getNumAvailLicenses(Definitions.Application option);

    /**
     * Native activation against an explicit server and port. The one-argument overload below
     * supplies both from the settings file.
     */
    public native Definitions.LicenseError activateLicense(String serverName, int port, String serialNum);

    /**
     * Server and port are read from the settings file again on each call, so edits to the file
     * apply to the next activation. With no file, the call uses "OSSRM" and port 443.
     */
    public Definitions.LicenseError activateLicense(String serialNum)
    {
        return activateLicense(getServer(), getPort(), serialNum);
    }


    public native Definitions.LicenseError generateLicenseFile(String path, String serialString) ;


    public native boolean containsLicenseError(Definitions.LicenseError error);

    /**
     * retrieve max number of licenses for the application
     * 
     * @param application Application enum value
     * @return Number of licenses available for application - 0 if n/a
     */
    public int getMaxLicense(Definitions.Application application) {
        // Holds the result for every case; the default branch and any unsupported print-connection
        // group leave it at zero or one.
        int result = 0;

        switch (application) {
            // The three print-connection groups share one branch. An unsupported group yields 0; a
            // supported group yields the printer maximum, for example 4 when getMaxLicensePrinters
            // returns 4.
            case APPLICATION_PRINTCONNGROUPA:
            case APPLICATION_PRINTCONNGROUPB:
            case APPLICATION_PRINTCONNGROUPC:
                if (isApplicationSupported(application)) {
                    result = getMaxLicensePrinters();
                }
                break;
            case APPLICATION_RIP:
                // RIP counts come straight from getNumRips, without an isApplicationSupported
                // check first.
                result = getNumRips();
                break;
            case APPLICATION_PROFILEGENERATOR:
                // The profile generator always counts as one licence, whatever the native licence
                // data says.
                result = 1;
                break;
            default:
                // Every other application counts as a single licence when it is supported and as 0
                // otherwise.
                result = (isApplicationSupported(application) ? 1 : 0);
        }

        return result;
    }


    public boolean isTrial() {
        // Makes one native licence-type query. It is true only for the trial type, so any other
        // type, or a null result, gives false.
        return getLicenseType() == Definitions.LicenseType.LICENSETYPE_TRIAL;
    }

    private static String getServer() {
        // Default value, used when the settings file is missing or has no server entry
        String result = "OSSRM";
        
        // The settings file is read on every call and is not cached. If the file does not exist,
        // the default is returned without trying to open it.
        File settingsFile = ActivationDialog.getSettingsIni();
        if (settingsFile.exists()) {
            Properties props = new Properties();
            InputStream is = null;
            try {
                is = new FileInputStream(settingsFile);
                props.load(is);
                // A file without a server entry keeps the default. If load throws, this line never
                // runs and the default stays.
                result = props.getProperty("server", result);
            }
            catch(IOException e) {                
            }
            
            finally {
                // Closing in finally releases the stream even when load fails. A close failure is
                // ignored, so the value already read is still returned.
                if (is != null) {
                    try {
                        is.close();
                    }
                    catch(IOException e) {
                    }
                }
            }
        }
        
        return result;
    }
    
    private static int getPort() {
        // Default port, kept when the file is missing or when reading it throws IOException.
        int result = 443;
        File settingsFile = ActivationDialog.getSettingsIni();
        if (settingsFile.exists()) {
            Properties props = new Properties();
            InputStream is = null;
            try {
                is = new FileInputStream(settingsFile);
                props.load(is);
                // The raw property text is handed to DefaultParser with 443 as the fallback. For
                // example, an entry of port=8443 gives 8443.
                result = DefaultParser.parseIntDefault(props.getProperty("port"), result);
            }
            catch(IOException e) {                
            }
            
            finally {
                // Same close-in-finally handling as in getServer.
                if (is != null) {
                    try {
                        is.close();
                    }
                    catch(IOException e) {
                    }
                }
            }
        }
        
        return result;
    }

    @SneakyThrows
    @Override
    protected void finalize() {
        // Lombok's SneakyThrows lets the Throwable declared by Object.finalize propagate without a
        // throws clause. The method adds no cleanup of its own.
        super.finalize();
    }

    /**
     * This and the next two methods are aliases that forward to the native key checks with the
     * default reading options.
     */
    public boolean isKeyExpired() {
        return isExpiredKey();
    }

    public boolean isKeyWrongProduct() {
        return isWrongProductKey();
    }

    public boolean isKeyWrongVersion() {
        return isWrongVersionKey();
    }

}
