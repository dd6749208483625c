/*
 * Implements the IProvider licensing interface on top of a native library. The private constructor
 * loads and registers the JNI natives, then reads the key's product type, license type and last
 * error, and from these sets the loaded, plugged-in, expired, wrong-version and wrong-product
 * state. When the key logs in and is not expired, it reads a permission set from a signed
 * config.jar, after checking each entry's signature against a certificate in a bundled keystore.
 * The resulting map answers layout feature checks. Almost every other query is a native method
 * with a no-option overload, callers reach the object through getInstance, load or pluggedIn, and
 * reset drops the singleton so the next call rebuilds it.
 */
package onyx.security.provider.hasp4;

import static onyx.framework.security.Definitions.LicenseError.LICENSE_ERR_EXPIREDDATE;
import static onyx.framework.security.Definitions.LicenseError.LICENSE_ERR_EXPIREDHOURS;
import static onyx.framework.security.Definitions.LicenseError.LICENSE_ERR_SUCCESS;
import static onyx.framework.security.Definitions.LicenseError.LICENSE_ERR_WRONGVERSION;
import static onyx.framework.security.Definitions.LicenseProvider.LICENSEPROVIDER_HASP4;
import static onyx.framework.security.Definitions.LicenseType.LICENSETYPE_INVALID;
import static onyx.framework.security.Definitions.LicenseType.LICENSETYPE_TRIAL;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.CodeSigner;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.security.Definitions;
import onyx.framework.security.Definitions.AccuBoostFeature;
import onyx.framework.security.Definitions.Application;
import onyx.framework.security.Definitions.ColorCheckFeature;
import onyx.framework.security.Definitions.CutterSupport;
import onyx.framework.security.Definitions.GlobalFeature;
import onyx.framework.security.Definitions.JavaPackage;
import onyx.framework.security.Definitions.JobType;
import onyx.framework.security.Definitions.LayoutFeature;
import onyx.framework.security.Definitions.LicenseError;
import onyx.framework.security.Definitions.LicenseLimits;
import onyx.framework.security.Definitions.LicenseProvider;
import onyx.framework.security.Definitions.LicenseType;
import onyx.framework.security.Definitions.OEMType;
import onyx.framework.security.Definitions.OnyxHubFeature;
import onyx.framework.security.Definitions.PreflightFeature;
import onyx.framework.security.Definitions.PrereleaseFeature;
import onyx.framework.security.Definitions.PrintDataPlatformFeature;
import onyx.framework.security.Definitions.PrintDataPlatformVersion;
import onyx.framework.security.Definitions.PrinterGroup;
import onyx.framework.security.Definitions.ProductVersion;
import onyx.framework.security.Definitions.ProfilerFeature;
import onyx.framework.security.Definitions.ReadingOptions;
import onyx.framework.security.Definitions.ServerFeature;
import onyx.framework.security.Definitions.WorkflowActivity;
import onyx.framework.security.IProvider;
import onyx.framework.security.Permission;
import onyx.framework.security.SecurityPermissionParser;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.DllLoader;
import onyx.framework.utils.ErrorLog;
import onyx.security.provider.*;

@LanguageResourceKey( "framework/security" )
public class Hasp4Provider implements IProvider {

	/**
	 * Set by the constructor. It is true only when a library loaded, RegisterNatives succeeded,
	 * the product type is LICENSEPROVIDER_HASP4, the license type is neither trial nor invalid,
	 * and the last error is LICENSE_ERR_SUCCESS.
	 */
	private AtomicBoolean	isLoaded = new AtomicBoolean( false );
	/**
	 * Becomes true as soon as the product type matches, even if the later type or error checks
	 * clear isLoaded, so a key can be plugged in but not loaded.
	 */
	private AtomicBoolean	isPluggedIn = new AtomicBoolean( false );

	private static Hasp4Provider instance;
	/**
	 * Guards against re-entrant construction. initializePermissions calls getInstance while the
	 * constructor still runs and instance is still null, so a nested constructor starts, sees this
	 * flag and returns at once with isLoaded false. The outer getInstance then overwrites instance
	 * with the fully built object.
	 */
	private static boolean initializing = false;
	/**
	 * Cached once in the constructor and returned by isKeyExpired without another native call;
	 * when true, initializePermissions is never run.
	 */
	private boolean expired = false;
	private boolean wrongversion = false;
	private boolean wrongproduct = false;

	// maps license keys to their respective permission objects
	private final Map<String, Permission> permissions = Collections.synchronizedMap( new HashMap<String, Permission>() );

	/*
	 * --------------------------------------------------------------------
	 * API
	 * --------------------------------------------------------------------
	 */
	private Hasp4Provider() {
		expired = false;

		try {
			if (initializing) {
				isLoaded.set(false);
				return;
			}
			initializing = true;

			// In Java-only mode no library is loaded, so calling any native method would throw
			// UnsatisfiedLinkError; isLoaded stays false.
			if (OnyxApp.runJavaOnly()) {
				isLoaded.set(false);
				return;
			}

			// The short-circuit || tries OnxKeyJNI first and loads OnxJNI only if that fails.
			isLoaded.set(DllLoader.load("OnxKeyJNI")
					|| DllLoader.load("OnxJNI") );

			if(!isLoaded.get() && !OnyxApp.runJavaOnly()) {
				// Without either library licenses cannot be checked, so the process shows a
				// localized error, logs it and exits with status 3; code below only runs after a
				// successful load.
				new MessageDialog( null, (ResourceProvider.Factory.getInstance()).getString( getClass(), "cannot_load_jni"), "", 0 ).showDialog(true);
				ErrorLog.getInstance().logInfo( "Can't load OnxJNI native libarary." );
				System.exit(3);
			}

			if (isLoaded.get()) {
				try{
					// Both Exception and Error, such as UnsatisfiedLinkError, are caught, so a
					// library that cannot register its natives leaves the provider unloaded
					// instead of failing construction.
					RegisterNatives();
				}
				catch(Exception e){
					System.out.println(e.getMessage());
					isLoaded.set(false);
				}
				catch(Error e){
					System.out.println(e.getMessage());
					isLoaded.set(false);
				}
			}

			// make sure the key is valid and logged in
			if (isLoaded.get()) {
				// Read before the checks because productType picks the branch below and keytype is
				// tested inside it.
				Definitions.LicenseType keytype = getLicenseType();
				Definitions.LicenseProvider productType = getProductType();

				// wrong version or wrong type?
				if( containsLicenseError(LICENSE_ERR_WRONGVERSION))
					wrongversion = true;
				if( productType == LICENSEPROVIDER_HASP4 && isWrongProductKey() )
					wrongproduct = true;

				// Expiry counts whether the error is in the key's error set or is the last error;
				// date and hours expiry set the same flag.
				if( containsLicenseError(LICENSE_ERR_EXPIREDDATE) || getLastLicenseError().equals(LICENSE_ERR_EXPIREDDATE))
					expired = true;
				if( containsLicenseError(LICENSE_ERR_EXPIREDHOURS) || getLastLicenseError().equals(LICENSE_ERR_EXPIREDHOURS))
					expired = true;

				// Example: a trial key of this product type gives isPluggedIn true and isLoaded
				// false, so pluggedIn() returns true while load() returns false.
				if( productType.equals(LICENSEPROVIDER_HASP4)) {
					isPluggedIn.set(true);

					if( keytype.equals( LICENSETYPE_TRIAL )) {
						isLoaded.set(false);
						ErrorLog.getInstance().logInfo("Failed to log in to hasp4.");
					}
					 else if(keytype.equals( LICENSETYPE_INVALID) || !getLastLicenseError().equals(LICENSE_ERR_SUCCESS)) {
						isLoaded.set(false);
						ErrorLog.getInstance().logInfo("Failed to log in to hasp4.");
					}
				 }
				 else{
					// Any other product type, including no key, leaves both flags false.
					isLoaded.set(false);
					ErrorLog.getInstance().logInfo( "Invalid License (or no key)" );
				 }
			}

			// Permissions are read only for a logged-in, unexpired key; otherwise the map stays
			// empty and every layout feature check returns false.
			if (isLoaded.get() && !expired)
				initializePermissions();
		}
		finally {
			initializing = false;
		}
	}

	/**
	 * Call to destruct and clean up instance object.
	 */
	public static void reset() {
		// refreshLicense runs natively on the old object before it is dropped; the next
		// getInstance, load or pluggedIn builds a new provider and reruns every constructor check.
		if( instance != null )
			instance.refreshLicense();
		instance = null;
	}

	/**
	 * Builds the singleton on first use and reports whether its constructor ended with the key
	 * logged in.
	 */
	public static boolean load() {
		Hasp4Provider instance = getInstance();
		if( instance != null )
			return instance.isLoaded.get();
		return false;
	}

	/**
	 * True if provider is physically connected.
	 */
	public static boolean pluggedIn() {
		Hasp4Provider instance = getInstance();
		if( instance != null )
			return instance.isPluggedIn.get();
		return false;
	}

	public boolean isKeyExpired() {
		return expired;
	}

	/**
	 * Not supported by this provider; both arguments are ignored.
	 */
	@Override
	public LicenseError generateLicenseFile(String d2cFileName, String licensedir) {
		return LicenseError.LICENSE_ERR_NOT_SUPPORTED;
	}
	
	/**
	 * Returns the singleton object, creating it on first call.
	 * @return instance
	 */
	public synchronized static Hasp4Provider getInstance() {
		// The class-level lock makes concurrent first calls build one object, but the same thread
		// can re-enter during construction, as described at the initializing field.
		if( instance == null )
			instance = new Hasp4Provider();
		return instance;
	}

	@Override
	public native int getSubscriptionExpiration(ReadingOptions opt);

	/**
	 * Each no-option overload in this class calls its native counterpart with READING_OPT_NONE.
	 */
	@Override
	public int getSubscriptionExpiration() {
		return getSubscriptionExpiration(ReadingOptions.READING_OPT_NONE);
	};

	@Override
	public native boolean refreshLicense();

	@Override
	public native LicenseError getLastLicenseError();

	@Override
	public native boolean containsLicenseError(LicenseError errToCheck);

	@Override
	public native int getLicensePort();

	@Override
	public native OEMType getOEMID();

	@Override
	public native int getOMBCSId();

	@Override
	public native LicenseType getLicenseType(ReadingOptions opt);

	@Override
	public LicenseType getLicenseType() {
		return getLicenseType(ReadingOptions.READING_OPT_NONE);
	};

	@Override
	public native JavaPackage getJavaPackageID(ReadingOptions opt);

	@Override
	public JavaPackage getJavaPackageID() {
		return getJavaPackageID(ReadingOptions.READING_OPT_NONE);
	};

	@Override
	public native double getLicenseSerialNum(ReadingOptions opt);

	@Override
	public double getLicenseSerialNum() {
		return getLicenseSerialNum(ReadingOptions.READING_OPT_NONE);
	}

	@Override
	public native String getProductID(ReadingOptions opt);

	@Override
	public String getProductID() {
		return getProductID(ReadingOptions.READING_OPT_NONE);
	};

	@Override
	public native int getUpdateCount(ReadingOptions opt);

	@Override
	public int getUpdateCount() {
		return getUpdateCount(ReadingOptions.READING_OPT_NONE);
	};

	@Override
	public native int getNumQueues(ReadingOptions opt);

	@Override
	public int getNumQueues() {
		return getNumQueues(ReadingOptions.READING_OPT_NONE);
	};

	@Override
	public native String getLicenseSerial(ReadingOptions opt);

	@Override
	public String getLicenseSerial() {
		return getLicenseSerial(ReadingOptions.READING_OPT_NONE);
	}

	@Override
	public native boolean isActivitySupportedGroup(PrinterGroup prnGroup, WorkflowActivity act);

	@Override
	public native boolean isActivitySupportedPrinter(int printerid, WorkflowActivity act);

	@Override
	public native long getAreaCredits();

	@Override
	public native boolean isApplicationSupported(Application a, ReadingOptions opt );

	@Override
	public boolean isApplicationSupported(Application a) {
		return isApplicationSupported(a,ReadingOptions.READING_OPT_NONE);
	}

	/**
	 * The constructor calls this only when the product type is LICENSEPROVIDER_HASP4, and its
	 * result sets wrongproduct.
	 */
	public native boolean isWrongProductKey( ReadingOptions opt);

	public boolean isWrongProductKey() {
		return isWrongProductKey(ReadingOptions.READING_OPT_NONE);
	}

	@Override
	public LicenseError activateLicense(String cmd) {
		return LicenseError.LICENSE_ERR_NOT_SUPPORTED;
	}
	
	@Override
	public native LicenseError updateLicense(String c2vData);

	/**
	 * Called once in each construction, before any other native method of the object is used.
	 */
	private static native void RegisterNatives();

	/**
	 * Example: nLic 5 for a supported application returns 5, and an unsupported one returns 0. No
	 * count is kept, so repeated calls each grant the full amount.
	 */
	@Override
	public int getLicenses( Application a, int nLic )
	{
		// grants nLic if the application is supported, otherwise 0
		int nLicAllocated = 0;
		if( isApplicationSupported(a))
			nLicAllocated = nLic;
		return nLicAllocated;
	};

	@Override
	public boolean setParentAppHandle(Application a)
	{
		// Reports success without storing anything; the application argument is not used.
		return true;
	};

	/**
	 * Nothing is recorded, so the result mirrors getLicenses for the same arguments.
	 */
	@Override
	public int releaseLicenses( Application a, int nLic)
	{
		// releases nLic if the application is supported, otherwise 0
		int nRelease = 0;
		if(isApplicationSupported(a))
			nRelease = nLic;
		return nRelease;
	};

	@Override
	public int getNumAvailLicenses( Application a)
	{
		// one license is available if the application is supported, otherwise none
		int navail = 0;
		if(isApplicationSupported(a))
			navail = 1;

		return navail;
	};

	@Override
	public int getMaxLicense( Application a )
	{
		// at most one license if the application is supported, otherwise none
		int maxLic = 0;
		if(isApplicationSupported(a))
			maxLic = 1;

		return maxLic;
	};

	/**************************************************************************
	 *
	 *
	 * LAYOUT PERMISSIONS
	 *
	 *
	 *************************************************************************/

	@Override
	public boolean isLayoutFeatureSupported(LayoutFeature feature) {

		// The item maps the feature to the key under which initializePermissions stored its
		// Permission; a feature with no item or no key counts as unsupported.
		ItemDefinitions$LayoutItem item = ItemDefinitions$LayoutItem.get(feature);
		if( item == null )
			return false;

		String key = item.featureId;
		if( key == null )
			return false;

		// The map is empty when permissions were never loaded, so every lookup then returns false.
		Permission perm = permissions.get(key);
		if( perm == null )
			return false;

		return perm.isSupported();
	}

	/**
	 * Loads permissions object and stores in map.
	 */
	private void initializePermissions() {
		InputStream	xmlSource = null;
		File config_jar = null;

		try {
			// These paths are relative to the working directory and are tried in this order; the
			// first file that exists is used.
			config_jar = new File( "../Common/config.jar" );
			if ( !config_jar.exists() ) {
				config_jar = new File( "lib/config.jar" );
			}
			if (!config_jar.exists()) {
				config_jar = new File("../xrip/lib/config.jar");
			}
			if ( !config_jar.exists() ) {
				throw new IOException( "Invalid application configuration" );
			}

			// verify jar is not tampered
			JarFile config = new JarFile( config_jar );
			// The signature check runs before permissions.xml is opened, so an altered jar yields
			// no permissions.
			if ( !validateJarFile(config) ) {
				throw new IOException( "Invalid application configuration" );
			}
			else {
				// load defs from file
				ZipEntry permissionsXml = new JarEntry( "permissions.xml" );
				xmlSource = config.getInputStream( permissionsXml );
			}
		}
		catch( IOException e ) {
			// Any failure above, a missing jar or a failed signature check included, returns
			// silently and leaves the map empty.
			return;
		}

		Definitions.JavaPackage packageID;
		try {
			// This goes through getInstance while the constructor is still running; see the
			// initializing field. A SecurityException from the native call ends loading with no
			// permissions.
			packageID = Hasp4Provider.getInstance().getJavaPackageID();
		}
		catch( onyx.framework.jni.exceptions.SecurityException e ) {
			return;
		}

		// JAVAPACKAGE_NONE means no package is licensed, so nothing is loaded.
		if ( packageID.equals( JavaPackage.JAVAPACKAGE_NONE ) )
			return;

		// The parser selects the set for packageID. A null result adds nothing, and a repeated key
		// keeps the last Permission put.
		Collection<Permission> permissionList = SecurityPermissionParser.loadPermissionSet( xmlSource, packageID );
		if ( permissionList != null )
			for ( Permission perm : permissionList ) {
				permissions.put(perm.key(), perm);
			}
	}


	/**
	 * Reads every jar file entry, then checks the code signers: every entry
	 * outside META-INF that is not a directory must be signed by a signer whose
	 * certificate public key matches the certificate in the keystore.
	 * @param jarFile jar to check
	 * @return true if jar file is not tampered
	 */
	private boolean validateJarFile(JarFile jarFile) {
		ArrayList<JarEntry>  entryList = new ArrayList<JarEntry>();	// filled while reading the entries
		if (jarFile == null)
			return false;

		// Each entry must be read to its end because JarFile verifies signatures only as the
		// stream is consumed. getCodeSigners returns null for an entry not fully read, and
		// isSignedBy treats null as unsigned.
		byte[] buf = new byte[8192];
		try {
			Enumeration<JarEntry> entries = jarFile.entries();

		    while (entries.hasMoreElements()) {
				JarEntry entry = (JarEntry) entries.nextElement();
				entryList.add(entry);
				InputStream input = jarFile.getInputStream(entry);
				while (input.read(buf, 0, buf.length) != -1) {
					;
				}
				input.close();
			}
		}
		catch( onyx.framework.jni.exceptions.SecurityException e ) {
			return false;
		}
		catch (IOException e) {
			return false;
		}

		 try {
			 // The keystore is a resource beside the Permission class. If it is missing, the
			 // stream is null, load creates an empty store and the alias check below fails.
			 KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
			 InputStream keyStoreBin = Permission.class.getResourceAsStream("resources/store.bin");
			keystore.load(keyStoreBin, "KEYSTORE_PASSWORD".toCharArray());

			// Without the onyx alias there is no certificate to match, so the jar is rejected.
			if( !keystore.containsAlias( "onyx"))
				return false;

			Certificate keyStoreCert = keystore.getCertificate("onyx");

			//Iterate over the jarEntry and ensure the keystore certificate equals the certificate of the jar
			for(JarEntry entry : entryList) {
				// Directories carry no signature and META-INF holds the signature files
				// themselves, so both are skipped; comparing in upper case also catches a
				// lower-case meta-inf/.
				if (entry.isDirectory() || entry.getName().toUpperCase().startsWith("META-INF/"))
					continue;
		        CodeSigner[] signers = entry.getCodeSigners();
		        // One unsigned or wrongly signed entry rejects the whole jar.
		        if (!isSignedBy(signers, keyStoreCert))
		           return false;
		    }
		}
		catch (FileNotFoundException e) {
			// Every failure path returns false, which initializePermissions treats as an invalid
			// configuration.
			return false;
		}

		catch( onyx.framework.jni.exceptions.SecurityException e ) {
			return false;
		}

		catch (KeyStoreException e) {
			return false;
		}
		catch (NoSuchAlgorithmException e) {
			return false;
		}
		catch (CertificateException e) {
			return false;
		}
		catch (IOException e ) {
			return false;
		}

		return true;
	}

	/**
	 * Compares only the public key of the first certificate in each signer's path, the signer's
	 * own certificate, with the keystore certificate, and one matching signer is enough. Example:
	 * two signers where the second matches gives true, and null signers gives false.
	 */
	private static boolean isSignedBy(CodeSigner[] signers, Certificate cert) {
		if (signers == null || cert == null)
			return false;
		for (CodeSigner signer : signers) {
			java.util.List<? extends Certificate> chain = signer.getSignerCertPath().getCertificates();
			if (!chain.isEmpty() && chain.get(0).getPublicKey().equals(cert.getPublicKey()))
				return true;
		}
		return false;
	}

	@Override
	public boolean isKeyWrongVersion() {
		// Returns the flag set once at construction from the key's error set.
		return wrongversion;
	}

	/**
	 * Queries the key live, unlike isKeyWrongVersion, which returns the flag cached at
	 * construction.
	 */
	public native boolean isWrongVersionKey(ReadingOptions opt);

	public boolean isWrongVersionKey() {
		return isWrongVersionKey(ReadingOptions.READING_OPT_NONE);
	}

	/**
	 * Queries the key live, whereas isKeyExpired returns the flag cached at construction.
	 */
	public native boolean isExpiredKey( ReadingOptions opt);

	public boolean isExpiredKey() {
		return isExpiredKey(ReadingOptions.READING_OPT_NONE);
	}

	@Override
	public boolean isKeyWrongProduct() {
		// Set only when the product type matched and isWrongProductKey reported true during
		// construction.
		return wrongproduct;
	}

	public static String getString(String key) {
		// Looks up a localized string under this class, the same lookup the constructor uses for
		// cannot_load_jni.
		return onyx.framework.localization.ResourceProvider.Factory.getInstance().getString(Hasp4Provider.class, key);
	}

	@Override
	public native int getLicenseExpirationDate( ReadingOptions opt);

	@Override
	public int getLicenseExpirationDate() {
		return getLicenseExpirationDate(ReadingOptions.READING_OPT_NONE);
	}

	@Override
	public native int getExpirationDateForFeature( Application a, boolean login, ReadingOptions opt);

	@Override
	public int getExpirationDateForFeature( Application a, boolean login) {
		return getExpirationDateForFeature(a,login,ReadingOptions.READING_OPT_NONE);
	}

	@Override
	public native int getLicenseRemainingDays( ReadingOptions opt );

	@Override
	public int getLicenseRemainingDays() {
		return getLicenseRemainingDays(ReadingOptions.READING_OPT_NONE);
	}

	@Override
	public native int getRemainingDaysForFeature( Application a, boolean login, ReadingOptions opt );

	@Override
	public int getRemainingDaysForFeature( Application a, boolean login) {
		return getRemainingDaysForFeature(a,login,ReadingOptions.READING_OPT_NONE);
	}

	@Override
	public native int getLicenseVersion( ReadingOptions opt );

	@Override
	public int getLicenseVersion() {
		return getLicenseVersion(ReadingOptions.READING_OPT_NONE);
	}

	@Override
	public native int getMaxLicensePrinters( ReadingOptions opt );

	@Override
	public int getMaxLicensePrinters() {
		return getMaxLicensePrinters(ReadingOptions.READING_OPT_NONE);
	}

	@Override
	public native int getMaxNumQueues( ReadingOptions opt );

	@Override
	public int getMaxNumQueues() {
		return getMaxNumQueues(ReadingOptions.READING_OPT_NONE);
	}

	@Override
	public native int getMaxNumSupportedPrinters( ReadingOptions opt );

	@Override
	public int getMaxNumSupportedPrinters() {
		return getMaxNumSupportedPrinters(ReadingOptions.READING_OPT_NONE);
	}

	@Override
	public native int getNumLFPClients( ReadingOptions opt );

	@Override
	public int getNumLFPClients() {
		return getNumLFPClients(ReadingOptions.READING_OPT_NONE);
	}

	@Override
	public native int getNumLFPLiteClients( ReadingOptions opt );

	@Override
	public int getNumLFPLiteClients() {
		return getNumLFPLiteClients(ReadingOptions.READING_OPT_NONE);
	}

	@Override
	public native int getNumRips( ReadingOptions opt );

	@Override
	public int getNumRips() {
		return getNumRips(ReadingOptions.READING_OPT_NONE);
	}

	@Override
	public native int getPSFontSerial( ReadingOptions opt );

	@Override
	public int getPSFontSerial() {
		return getPSFontSerial(ReadingOptions.READING_OPT_NONE);
	}

	/**
	 * In the constructor, this result decides whether the key counts as plugged in and whether
	 * login is attempted.
	 */
	@Override
	public native LicenseProvider getProductType( ReadingOptions opt );

	@Override
	public LicenseProvider getProductType() {
		return getProductType(ReadingOptions.READING_OPT_NONE);
	}

	@Override
	public native int getProductVersion( ProductVersion productVersion, ReadingOptions opt );

	@Override
	public int getProductVersion( ProductVersion productVersion) {
		return getProductVersion(productVersion,ReadingOptions.READING_OPT_NONE);
	}

	@Override
	public native int getPrintDataPlatformVersion( PrintDataPlatformVersion productVersion, ReadingOptions opt );

	@Override
	public int getPrintDataPlatformVersion(PrintDataPlatformVersion productVersion) {
		return getPrintDataPlatformVersion(productVersion,ReadingOptions.READING_OPT_NONE);
	}

	@Override
	public native String getKeyProductName( ReadingOptions opt );

	@Override
	public String getKeyProductName() {
		return getKeyProductName(ReadingOptions.READING_OPT_NONE);
	}

	@Override
	public native int getLicenseProductType( ReadingOptions opt );

	@Override
	public int getLicenseProductType() {
		return getLicenseProductType(ReadingOptions.READING_OPT_NONE);
	}

	@Override
	public native int getLicenseStartTime( ReadingOptions opt );

	@Override
	public int getLicenseStartTime() {
		return getLicenseStartTime(ReadingOptions.READING_OPT_NONE);
	}

	@Override
	public native int getLicenseTotalTime( ReadingOptions opt );

	@Override
	public int getLicenseTotalTime() {
		return getLicenseTotalTime(ReadingOptions.READING_OPT_NONE);
	}

	@Override
	public native boolean isCutterSupported( CutterSupport key, ReadingOptions opt );

	@Override
	public boolean isCutterSupported( CutterSupport key) {
		return isCutterSupported(key,ReadingOptions.READING_OPT_NONE);
	}

	@Override
	public native boolean isGlobalFeatureSupported( GlobalFeature feature, ReadingOptions opt );

	@Override
	public boolean isGlobalFeatureSupported(GlobalFeature feature) {
		return isGlobalFeatureSupported(feature,ReadingOptions.READING_OPT_NONE);
	}

	@Override
	public native boolean isJobTypeSupported( JobType job, ReadingOptions opt );

	@Override
	public boolean isJobTypeSupported( JobType job) {
		return isJobTypeSupported(job,ReadingOptions.READING_OPT_NONE);
	}

	@Override
	public native boolean isLicenseLimitSupported( LicenseLimits limit, ReadingOptions opt );

	@Override
	public boolean isLicenseLimitSupported( LicenseLimits limit) {
		return isLicenseLimitSupported(limit,ReadingOptions.READING_OPT_NONE);
	}

	@Override
	public native boolean isOEMIDSupported( OEMType key, ReadingOptions opt );

	@Override
	public boolean isOEMIDSupported( OEMType key ) {
		return isOEMIDSupported(key,ReadingOptions.READING_OPT_NONE);
	}

	@Override
	public native boolean isPreflightFeatureSupported( PreflightFeature feature, ReadingOptions opt );

	@Override
	public boolean isPreflightFeatureSupported( PreflightFeature feature) {
		return isPreflightFeatureSupported(feature,ReadingOptions.READING_OPT_NONE);
	}

	/**
	 * Checks the printer ID alone, whereas isActivitySupportedPrinter also takes a workflow
	 * activity.
	 */
	@Override
	public native boolean isPrinterSupported( int printerID, ReadingOptions opt );

	@Override
	public boolean isPrinterSupported( int key) {
		return isPrinterSupported(key,ReadingOptions.READING_OPT_NONE);
	}

	@Override
	public native boolean isProfilerFeatureSupported( ProfilerFeature feature, ReadingOptions opt );

	@Override
	public boolean isProfilerFeatureSupported( ProfilerFeature key) {
		return isProfilerFeatureSupported(key,ReadingOptions.READING_OPT_NONE);
	}

	@Override
	public native boolean isPrintDataPlatformFeatureSupported( PrintDataPlatformFeature feature, ReadingOptions opt );

	@Override
	public boolean isPrintDataPlatformFeatureSupported( PrintDataPlatformFeature key) {
		return isPrintDataPlatformFeatureSupported(key,ReadingOptions.READING_OPT_NONE);
	}

	@Override
	public native boolean isOnyxHubFeatureSupported(OnyxHubFeature feature, ReadingOptions opt);

	@Override
	public boolean isOnyxHubFeatureSupported(OnyxHubFeature key) {
		return isOnyxHubFeatureSupported(key, ReadingOptions.READING_OPT_NONE);
	}

	@Override
	public native boolean isColorCheckFeatureSupported(ColorCheckFeature feature, ReadingOptions opt);

	@Override
	public boolean isColorCheckFeatureSupported(ColorCheckFeature key) {
		return isColorCheckFeatureSupported(key, ReadingOptions.READING_OPT_NONE);
	}

	@Override
	public native boolean isAccuBoostFeatureSupported(AccuBoostFeature feature, ReadingOptions opt);

	@Override
	public boolean isAccuBoostFeatureSupported(AccuBoostFeature key) {
		return isAccuBoostFeatureSupported(key, ReadingOptions.READING_OPT_NONE);
	}

	@Override
	public native boolean isServerFeatureSupported(ServerFeature feature, ReadingOptions opt);

	@Override
	public boolean isServerFeatureSupported(ServerFeature key) {
		return isServerFeatureSupported(key, ReadingOptions.READING_OPT_NONE);
	}

	@Override
	public native boolean isPrereleaseFeatureSupported(PrereleaseFeature feature, ReadingOptions opt);

	@Override
	public boolean isPrereleaseFeatureSupported(PrereleaseFeature key) {
		return isPrereleaseFeatureSupported(key, ReadingOptions.READING_OPT_NONE);
	}

	/**
	 * Fixed to false here; trial keys are refused in the constructor instead, which leaves
	 * isLoaded false.
	 */
	public boolean isTrial() {return false;}
}
