/*
 * Answers the framework's licensing questions from a license key: which applications, printers,
 * job types and feature flags it grants, and its serial, port, limits and dates. A shared
 * singleton is built by getInstance, and its constructor, guarded by the class lock and a re-entry
 * flag, loads layout permissions from a signature-checked config jar. parseKeyData reads the key's
 * info XML and sets the expired, wrong-version and wrong-product flags, which most isXxxSupported
 * checks test before reading the key. Queries go through getItem and its boolean, integer and
 * string readers, which fall back to false, 0 or an empty string when the key, feature or item is
 * absent. Errors and unsupported calls are appended to errorList, and getLastLicenseError returns
 * its last entry.
 */
package onyx.security.provider.haspsrm;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.security.CodeSigner;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.jcip.annotations.GuardedBy;

import onyx.framework.jni.exceptions.SecurityException;
import onyx.framework.security.Definitions;
import onyx.framework.security.IProvider;
import onyx.framework.security.Permission;
import onyx.framework.security.SecurityPermissionParser;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;
import onyx.security.provider.FeatureDefinition;
import onyx.security.provider.*;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/******************************************************************************************************
 * An implementation of the IProvider interface using a HASP SRM key.
 * 
 */
public class HaspJavaSrmProvider implements IProvider 
{
	/**
	 * Handle to the license key that the queries below read through. A null key makes them return
	 * false, 0, an empty string or JAVAPACKAGE_NONE rather than throw.
	 */
	HardwareKey key;
	/**
	 * Printer IDs granted by the key, built on demand by initializePrinterMap. An empty set is
	 * rebuilt on the next isPrinterSupported call.
	 */
	Set<Integer> printerMap;
    /**
     * OEM IDs granted by the key, one per byte of the OEM_ID item, built on demand and rebuilt
     * whenever it is empty.
     */
    Set<Integer> OemMap;
	/**
	 * Port address parsed from the key info XML by parseKeyData. It is 0 after construction.
	 */
	int keyPort;
	/**
	 * Key ID text taken from the key info XML. It is empty after a normal construction until
	 * parseKeyData fills it.
	 */
	String licenseSerial;
	/**
	 * Set by parseKeyData from markers in the key info text, to "trial", "srmhl" or empty. When it
	 * is non-empty, isTrial(feature) answers from it alone.
	 */
	String licenseType;
	/**
	 * Append-only log of license errors and outcomes. Callers see only its last entry, through
	 * getLastLicenseError.
	 */
	LinkedList<Definitions.LicenseError> errorList = new LinkedList<Definitions.LicenseError>();
	/**
	 * Together with wrongversion and wrongproduct, set only by parseKeyData. When any of the three
	 * is true, the isXxxSupported checks return false before touching the key.
	 */
	protected boolean expired;
	protected boolean wrongversion;
	protected boolean wrongproduct;
	/**
	 * Reported by load(). The constructor sets it to false on both of its early exits.
	 */
	protected AtomicBoolean isLoaded = new AtomicBoolean(false);
    /**
     * Re-entry guard for construction, read and written only while holding the class monitor. The
     * monitor is reentrant, so only a nested construction on the same thread can see true, and
     * that construction returns early with isLoaded false.
     */
    @GuardedBy("HaspSrmProvider.class") protected static boolean initializing = false;
    /**
     * Permissions keyed by Permission.key(), filled by initializePermissions and read by
     * isLayoutFeatureSupported. The synchronized wrapper makes each get, put and isEmpty atomic on
     * its own.
     */
    private final Map<String, Permission> permissions;
	protected static final String vendorCode = "";
	/**
	 * The singleton, created by getInstance and dropped by unload.
	 */
	protected static HaspJavaSrmProvider instance; 
	
	/**
	 * The final map is assigned before the lock and the early returns, because a final field must
	 * be definitely assigned on every path out of the constructor.
	 */
	public HaspJavaSrmProvider() {
	    permissions = Collections.synchronizedMap(new HashMap<String, Permission>());
        synchronized(HaspJavaSrmProvider.class)
        {
            try
            {
    	        if (initializing)
    	        {
    	            isLoaded.set(false);
    	            return;
    	        }
    	        // The finally block clears the flag again even if initializePermissions throws, so
    	        // a later construction is not mistaken for a nested one.
    	        initializing = true;
    	        
                // In Java-only mode the provider stays unloaded and returns before the string
                // fields and permissions are set up.
                if (OnyxApp.runJavaOnly()) {
                    isLoaded.set(false);
                	return;
                }
                licenseType = "";
                licenseSerial = "";
                keyPort = 0;
    			// Runs with key as it stands at this point. If key is still null, getJavaPackageID
    			// yields JAVAPACKAGE_NONE and no permissions are loaded, which leaves
    			// isLayoutFeatureSupported to try again later.
    			initializePermissions();
    			
            }
            
            finally
            {
                initializing = false;
                
            }
        }
	}
	
	/**
	 * Return the singleton HaspJavaSrmProvider object, creating it on first use.
	 * @return Returns the HaspJavaSrmProvider singleton object.
	 */
	public static synchronized HaspJavaSrmProvider getInstance()
	{
	    // Both this method and the constructor lock the same class object, so concurrent first
	    // calls build one instance, and the constructor's nested lock is simply reentered.
	    if (instance == null)
	    {
	    	instance = new HaspJavaSrmProvider();
	    }
	    return instance;
	}
	
	/**
	 * 
	 * @return true if the singleton exists and is loaded.
	 */
	public static boolean load()
	{
	    // getInstance cannot return null, because it constructs on demand, so the result reduces
	    // to the isLoaded flag.
	    HaspJavaSrmProvider provider = getInstance();
	    
	    return provider != null && provider.isLoaded.get();
	}


	public static synchronized void unload()
	{
	    // The next getInstance builds a fresh provider, which re-runs the permission load. The old
	    // object's key is released only when its finalize runs.
	    instance = null;
	}
	
	/**
	 * Maps an integer code from any of several Definitions enums, obtained through their get
	 * methods, onto the logical key feature that holds it. Groups are tested top to bottom and the
	 * first match wins. For example, the code of SERVERFEATURE_ARTFUL resolves to PROCESSING and
	 * that of APPLICATION_RIP to POSTSCRIPTRIP. Codes matching no group give NOTAFEATURE.
	 */
	public FeatureDefinition findFeature(int feature)
	{
        // Region-only flags, profile encryption and every license-limit code belong to the LICENSE
        // feature.
        if (feature == Definitions.ServerFeature.get(Definitions.ServerFeature.SERVERFEATURE_CHINESEONLY) ||
             feature == Definitions.ServerFeature.get(Definitions.ServerFeature.SERVERFEATURE_LATAMONLY) ||
             feature == Definitions.GlobalFeature.get(Definitions.GlobalFeature.GLOBALFEATURE_ENCRYPTPROFILE) ||
             feature == Definitions.LicenseLimits.get(Definitions.LicenseLimits.LICENSELIMITS_EXPIREHOURS) ||
             feature == Definitions.LicenseLimits.get(Definitions.LicenseLimits.LICENSELIMITS_EXPIREDATE) ||
             feature == Definitions.LicenseLimits.get(Definitions.LicenseLimits.LICENSELIMITS_TECHSUPPORT) ||
             feature == Definitions.LicenseLimits.get(Definitions.LicenseLimits.LICENSELIMITS_EXPIREAREA) ||
             feature == Definitions.LicenseLimits.get(Definitions.LicenseLimits.LICENSELIMITS_EVAL) ||
             feature == Definitions.LicenseLimits.get(Definitions.LicenseLimits.LICENSELIMITS_VIEWKEYINFO) ||
             feature == Definitions.LicenseLimits.get(Definitions.LicenseLimits.LICENSELIMITS_DEVKEY) ||
             feature == Definitions.LicenseLimits.get(Definitions.LicenseLimits.LICENSELIMITS_PROCESSLOCAL) ||
             feature == Definitions.LicenseLimits.get(Definitions.LicenseLimits.LICENSELIMITS_PROCESSREMOTE) ||
             feature == Definitions.LicenseLimits.get(Definitions.LicenseLimits.LICENSELIMITS_PRINTREMOTE) || 
             feature == FeatureDefinition.get(FeatureDefinition.LICENSE))
             return FeatureDefinition.LICENSE;
        
        // Ink and rendering options that are stored as PROCESSING items.
        if (feature == Definitions.ServerFeature.get(Definitions.ServerFeature.SERVERFEATURE_ARTFUL) || 
            feature == Definitions.ServerFeature.get(Definitions.ServerFeature.SERVERFEATURE_WHITEINK) || 
            feature == Definitions.GlobalFeature.get(Definitions.GlobalFeature.GLOBALFEATURE_MULTILVLBLACK) || 
            feature == Definitions.GlobalFeature.get(Definitions.GlobalFeature.GLOBALFEATURE_WATERMARK) || 
            feature == Definitions.GlobalFeature.get(Definitions.GlobalFeature.GLOBALFEATURE_ADVANCED_SPOT_SUPPORT) || 
            feature == FeatureDefinition.get(FeatureDefinition.PROCESSING))
            return FeatureDefinition.PROCESSING;
        
        if (feature == FeatureDefinition.get(FeatureDefinition.CUTTER))
            return FeatureDefinition.CUTTER;
           
        if (feature == FeatureDefinition.get(FeatureDefinition.POSTSCRIPTRIP) || 
            feature == Definitions.Application.get(Definitions.Application.APPLICATION_RIP))
            return FeatureDefinition.POSTSCRIPTRIP; 
        
        if (feature == FeatureDefinition.get(FeatureDefinition.JOBSUPPORT))
            return FeatureDefinition.JOBSUPPORT;
        
        if (feature == FeatureDefinition.get(FeatureDefinition.PRINTERS))
            return FeatureDefinition.PRINTERS;
        
        // This group is tested before the PREFLIGHT group. PREFLIGHTFEATURE_STEPREPEAT appears in
        // both, so it resolves to SERVER.
        if (feature == Definitions.ServerFeature.get(Definitions.ServerFeature.SERVERFEATURE_PROCESS) || 
            feature == Definitions.ServerFeature.get(Definitions.ServerFeature.SERVERFEATURE_PRINT) || 
            feature == Definitions.ServerFeature.get(Definitions.ServerFeature.SERVERFEATURE_PROOF) || 
            feature == Definitions.ServerFeature.get(Definitions.ServerFeature.SERVERFEATURE_PRINTZEROAREA) ||
            feature == Definitions.ServerFeature.get(Definitions.ServerFeature.SERVERFEATURE_BROADCAST_PRINTERS) ||
            feature == Definitions.Application.get(Definitions.Application.APPLICATION_SERVER) || 
            feature == Definitions.PreflightFeature.get(Definitions.PreflightFeature.PREFLIGHTFEATURE_STEPREPEAT) ||
            feature == FeatureDefinition.get(FeatureDefinition.SERVER))
           return FeatureDefinition.SERVER;
        
        if (feature == FeatureDefinition.get(FeatureDefinition.PREFLIGHT) || 
             feature == Definitions.Application.get(Definitions.Application.APPLICATION_PREFLIGHT) || 
             feature == Definitions.PreflightFeature.get(Definitions.PreflightFeature.PREFLIGHTFEATURE_PREVIEW) ||
             feature == Definitions.PreflightFeature.get(Definitions.PreflightFeature.PREFLIGHTFEATURE_TILE) ||
             feature == Definitions.PreflightFeature.get(Definitions.PreflightFeature.PREFLIGHTFEATURE_COLORCORRECT1) ||
             feature == Definitions.PreflightFeature.get(Definitions.PreflightFeature.PREFLIGHTFEATURE_COLORCORRECT2) || 
             feature == Definitions.PreflightFeature.get(Definitions.PreflightFeature.PREFLIGHTFEATURE_COLORCORRECT3) ||
             feature == Definitions.PreflightFeature.get(Definitions.PreflightFeature.PREFLIGHTFEATURE_PROCESS) ||
             feature == Definitions.PreflightFeature.get(Definitions.PreflightFeature.PREFLIGHTFEATURE_PRINT) ||
             feature == Definitions.PreflightFeature.get(Definitions.PreflightFeature.PREFLIGHTFEATURE_CLIENT) ||
             feature == Definitions.PreflightFeature.get(Definitions.PreflightFeature.PREFLIGHTFEATURE_STEPREPEAT) ||
             feature == Definitions.PreflightFeature.get(Definitions.PreflightFeature.PREFLIGHTFEATURE_COLORWAYS) ||
             feature == Definitions.PreflightFeature.get(Definitions.PreflightFeature.PREFLIGHTFEATURE_SWATCHBOOK) ||
             feature == Definitions.PreflightFeature.get(Definitions.PreflightFeature.PREFLIGHTFEATURE_BLEED))
            return FeatureDefinition.PREFLIGHT; 
        
        if (feature == Definitions.Application.get(Definitions.Application.APPLICATION_LAYOUT) || 
             feature == FeatureDefinition.get(FeatureDefinition.LAYOUT))
            return FeatureDefinition.LAYOUT;
        
        if (feature == FeatureDefinition.get(FeatureDefinition.MEDIAMANAGER) || 
             feature == Definitions.Application.get(Definitions.Application.APPLICATION_PROFILER))
            return FeatureDefinition.MEDIAMANAGER;
        
        if (feature == FeatureDefinition.get(FeatureDefinition.LIGHTJETFPS) ||
             feature == Definitions.Application.get(Definitions.Application.APPLICATION_LIGHTJET_FPS))
           return FeatureDefinition.LIGHTJETFPS;

        if (feature == FeatureDefinition.get(FeatureDefinition.STEPREPEAT) || 
            feature == Definitions.Application.get(Definitions.Application.APPLICATION_STEPREPEAT))
           return FeatureDefinition.STEPREPEAT;
        
        if (feature == FeatureDefinition.get(FeatureDefinition.CADPRINT) || 
            feature == Definitions.Application.get(Definitions.Application.APPLICATION_CADPRINT))
          return FeatureDefinition.CADPRINT;
  
        if (feature == FeatureDefinition.get(FeatureDefinition.WEBUI) || 
            feature == Definitions.Application.get(Definitions.Application.APPLICATION_WEBUI))
          return FeatureDefinition.WEBUI;
  
        if (feature == FeatureDefinition.get(FeatureDefinition.DASHBOARD) || 
              feature == Definitions.Application.get(Definitions.Application.APPLICATION_DASHBOARD))
          return FeatureDefinition.DASHBOARD;
        
        // The application codes from here down map one-to-one onto their own features.
        if (feature == Definitions.Application.get(Definitions.Application.APPLICATION_CADPRINTXT))
            return FeatureDefinition.CADPRINTXT;
  
        if (feature == Definitions.Application.get(Definitions.Application.APPLICATION_CUSTOMONDEMAND))
            return FeatureDefinition.CUSTOMONDEMAND;
 
        if (feature == Definitions.Application.get(Definitions.Application.APPLICATION_APPE))
            return FeatureDefinition.APPE;
        
        if (feature == Definitions.Application.get(Definitions.Application.APPLICATION_JAWS))
            return FeatureDefinition.GLOBAL_JAWS;        
        
        if (feature == Definitions.Application.get(Definitions.Application.APPLICATION_PRINTCONNGROUPA))
            return FeatureDefinition.PRINTER_GROUPA;          
        
        if (feature == Definitions.Application.get(Definitions.Application.APPLICATION_PRINTCONNGROUPB))
            return FeatureDefinition.PRINTER_GROUPB;   
 
        if (feature == Definitions.Application.get(Definitions.Application.APPLICATION_PRINTCONNGROUPC))
            return FeatureDefinition.PRINTER_GROUPC;         
       
        if (feature == Definitions.Application.get(Definitions.Application.APPLICATION_PROFILEOPTIMIZER))
            return FeatureDefinition.PROFILE_OPTIMIZER;         
        
        if (feature == FeatureDefinition.get(FeatureDefinition.TEST)) 
       		return FeatureDefinition.TEST;
        
        // A code matching no group above, for example one from an enum not listed here, falls
        // through to this value.
        return FeatureDefinition.NOTAFEATURE;   
    }
    
	public boolean isKeyExpired()
	{
		return expired;
	}
	
	public boolean isKeyWrongVersion()
	{
		return wrongversion;
	}
	
	public boolean isKeyWrongProduct()
	{
		return wrongproduct;
	}

	public Definitions.LicenseError updateLicense(String vcKey)
	{
		return null;
	}
	
	/**
	 * This provider does not support the call. It records LICENSE_ERR_NOT_SUPPORTED so
	 * getLastLicenseError reports it, then returns 0.
	 */
	public long getAreaCredits()
	{
		errorList.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
		return 0;
	}
	
	@Deprecated
	public String getBCSFileName()
	{
		// Records NOT_SUPPORTED and returns null, so callers must handle a null name.
		errorList.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
		return null;
	}
	
	/**
	 * The result is JAVAPACKAGE_LAYOUT only when a key is present and has the LAYOUT feature, and
	 * JAVAPACKAGE_NONE otherwise. initializePermissions uses this value to choose which permission
	 * set to load.
	 */
	public Definitions.JavaPackage getJavaPackageID(Definitions.ReadingOptions options)
	{
		Definitions.JavaPackage rc = Definitions.JavaPackage.JAVAPACKAGE_NONE;
		
		if (key != null) 
		{
			if (key.hasFeature(FeatureDefinition.LAYOUT))
				rc = Definitions.JavaPackage.JAVAPACKAGE_LAYOUT;
		}		
						
		return rc;
	}

	public Definitions.JavaPackage getJavaPackageID()
	{
		return getJavaPackageID(Definitions.ReadingOptions.READING_OPT_NONE);
	}
	/**
	 * An empty log yields LICENSE_ERR_UNKNOWN. Otherwise the newest entry wins. For an expired
	 * key, parseKeyData appends LICENSE_ERR_EXPIREDDATE and then LICENSE_ERR_SUCCESS, so this
	 * returns LICENSE_ERR_SUCCESS.
	 */
	public Definitions.LicenseError getLastLicenseError()
	{
		if (errorList.isEmpty())
			return Definitions.LicenseError.LICENSE_ERR_UNKNOWN;
		else
			return errorList.getLast();
	}
	
	/**
	 * Reads the LICENSE feature's EXPIRATIONDATE item through getIntegerValue. The result is 0
	 * when there is no key, no item, or a value that is not exactly 4 bytes.
	 */
	public int getLicenseExpirationDate(Definitions.ReadingOptions options)
	{
		return getIntegerValue(FeatureDefinition.LICENSE, ItemDefinitions$LicenceItem.EXPIRATIONDATE);
	}
	
	@Override
	public int getLicenseExpirationDate()
	{
		return getLicenseExpirationDate(Definitions.ReadingOptions.READING_OPT_NONE);
	}
	
	/**
	 * Only APPLICATION_SWITCHCONFIGURATOR is handled, and it is read from the SWITCHCONFIGURATOR
	 * feature's EXPIRATIONDATE item. Every other application leaves rc at 0.
	 */
	public int getExpirationDateForFeature(Definitions.Application feature, boolean IsCheckout, Definitions.ReadingOptions options)
	{
		int rc = 0;
		FeatureDefinition logicalFeature = FeatureDefinition.LICENSE;
			
		switch (feature)
		{
		case APPLICATION_SWITCHCONFIGURATOR:
			{
				rc = getIntegerValue(FeatureDefinition.SWITCHCONFIGURATOR, ItemDefinitions$LicenceItem.EXPIRATIONDATE);
			}
			break;
		}

		return rc;
	}
	
	public int getExpirationDateForFeature(Definitions.Application feature, boolean IsCheckout)
	{
		return getExpirationDateForFeature(feature, IsCheckout, Definitions.ReadingOptions.READING_OPT_NONE);
	}

	/**
	 * Returns the raw EXPIRATIONDATE integer, the same value getLicenseExpirationDate gives.
	 */
	public int getLicenseRemainingDays(Definitions.ReadingOptions options)
	{
		return getIntegerValue(FeatureDefinition.LICENSE, ItemDefinitions$LicenceItem.EXPIRATIONDATE);

	}
	
	public int getLicenseRemainingDays()
	{
		return getLicenseRemainingDays(Definitions.ReadingOptions.READING_OPT_NONE);
	}
	
	/**
	 * Implemented in native code through JNI. The two-argument overload below forwards here with
	 * READING_OPT_NONE.
	 */
	public native int getRemainingDaysForFeature(Definitions.Application feature, boolean IsCheckout, Definitions.ReadingOptions options);
	
	public int getRemainingDaysForFeature(Definitions.Application feature, boolean IsCheckout)
	{
		return getRemainingDaysForFeature(feature, IsCheckout, Definitions.ReadingOptions.READING_OPT_NONE);
	}	
	
	public int getLicensePort()
	{
		return keyPort;
	}
	
	/**
	 * Before parseKeyData has filled licenseSerial it is empty, so only the fixed prefix is
	 * returned.
	 */
	public String getLicenseSerial(Definitions.ReadingOptions options)
	{
		return "SRM-" + licenseSerial;
	}
	
	@Override
	public String getLicenseSerial()
	{
		return getLicenseSerial(Definitions.ReadingOptions.READING_OPT_NONE);
	}
	

	/**
	 * An empty serial returns 0 without parsing. Otherwise the key ID text is converted by
	 * DefaultParser.parseDouble.
	 */
	public double getLicenseSerialNum(Definitions.ReadingOptions options)
	{
		if (licenseSerial.isEmpty())
			return 0;
		else{
				return DefaultParser.parseDouble(licenseSerial);
		}	
	}
	
	public double getLicenseSerialNum()
	{
		return getLicenseSerialNum(Definitions.ReadingOptions.READING_OPT_NONE);
	}

	public String getProductID(Definitions.ReadingOptions options)
	{
		//TODO: Convert this item value to string?
		return "";
	}

	public String getProductID()
	{
		return getProductID(Definitions.ReadingOptions.READING_OPT_NONE);
	}
	
	/**
	 * Expired and wrong-version keys are INVALID before anything else is read. After that, a set
	 * DEVKEY flag gives INTERNAL, a key with the LICENSE feature gives NORMAL, and the result
	 * otherwise stays INVALID.
	 */
	public Definitions.LicenseType getLicenseType(Definitions.ReadingOptions options)
	{
		Definitions.LicenseType retval = Definitions.LicenseType.LICENSETYPE_INVALID;
		
		if (isKeyExpired() | isKeyWrongVersion())
		{
			retval = Definitions.LicenseType.LICENSETYPE_INVALID;
			return retval;
		}

	    if (getBooleanValue(FeatureDefinition.LICENSE, ItemDefinitions$LicenceItem.DEVKEY))
		{
			retval = Definitions.LicenseType.LICENSETYPE_INTERNAL;
		}
		else if (key != null)
		{
			if (key.hasFeature(FeatureDefinition.LICENSE))
				retval = Definitions.LicenseType.LICENSETYPE_NORMAL;			
		}	
		
		return retval;
	}
				
	public Definitions.LicenseType getLicenseType()
	{
		return getLicenseType(Definitions.ReadingOptions.READING_OPT_NONE);
	}
	
	/**
	 * Returns 0 without a key. Otherwise it returns whatever version the key reports.
	 */
	public int getLicenseVersion(Definitions.ReadingOptions options)
	{
		int retval = 0;
		
		if (key != null)
			retval = key.getVersion();
		
		return retval;
	}

	public int getLicenseVersion()
	{
		return getLicenseVersion(Definitions.ReadingOptions.READING_OPT_NONE);
	}
	
	/**
	 * Reads the same MAXNUMSUPPORTEDPRINTERS item that getMaxNumSupportedPrinters and
	 * getMaxNumPrinters use.
	 */
	public int getMaxLicensePrinters(Definitions.ReadingOptions options)
	{
		//we don't care. So use max supported printers to make logic simple
		return getIntegerValue(FeatureDefinition.LICENSE, ItemDefinitions$LicenceItem.MAXNUMSUPPORTEDPRINTERS);
	}

	public int getMaxLicensePrinters()
	{
		return getMaxLicensePrinters(Definitions.ReadingOptions.READING_OPT_NONE);
	}
	
	public int getMaxNumQueues(Definitions.ReadingOptions options)
	{
		return getIntegerValue(FeatureDefinition.SERVER, ItemDefinitions$ServerItem.MAXNUMQUEUES);
	}

	public int getMaxNumQueues()
	{
		return getMaxNumQueues(Definitions.ReadingOptions.READING_OPT_NONE);
	}
	
	public int getMaxNumSupportedPrinters(Definitions.ReadingOptions options)
	{
		return getIntegerValue(FeatureDefinition.LICENSE, ItemDefinitions$LicenceItem.MAXNUMSUPPORTEDPRINTERS);
	}

	public int getMaxNumSupportedPrinters()
	{
		return getMaxNumSupportedPrinters(Definitions.ReadingOptions.READING_OPT_NONE);
	}
	
	/**
	 * Returns false at once when any key-state flag is set. The ID set is built on first use and
	 * rebuilt whenever it is empty, so a key granting no printers is rescanned on every call.
	 * Example: ID 300 is supported when the PRINTERS_256 item holds the byte 44, because 44 + 256
	 * = 300.
	 */
	public boolean isPrinterSupported(int printerID, Definitions.ReadingOptions options)
	{
	    boolean retval = false;
	    
	    if (expired || wrongversion || wrongproduct)
	    	return retval;
	    
		if (printerMap == null || printerMap.isEmpty())
		{
			retval = false;
			// initializePrinterMap always assigns a new set, so the lookup below never sees a null
			// printerMap.
			initializePrinterMap();
			
			if(printerMap.contains(new Integer(printerID)))
				retval = true;
		}
		else 
		{
			if (printerMap.contains(new Integer(printerID)))
				retval = true;
		}
		
		return retval;
	}
	
	public boolean isPrinterSupported(int printerID)
	{
		return isPrinterSupported(printerID, Definitions.ReadingOptions.READING_OPT_NONE);
	}

	
	public int getNumQueues(Definitions.ReadingOptions options)
	{
		return getIntegerValue(FeatureDefinition.SERVER, ItemDefinitions$ServerItem.NUMQUEUES);
	}

	public int getNumQueues()
	{
		return getNumQueues(Definitions.ReadingOptions.READING_OPT_NONE);
	}
	
	public int getNumRips(Definitions.ReadingOptions options)
	{
		return getIntegerValue(FeatureDefinition.POSTSCRIPTRIP, ItemDefinitions$PostScriptRIPItem.NUMRIPS);
	}

	public int getNumRips()
	{
		return getNumRips(Definitions.ReadingOptions.READING_OPT_NONE);

	}
    
	/**
	 * Unsupported: records NOT_SUPPORTED and returns null rather than an OEMType.
	 */
	public Definitions.OEMType getOEMID()
	{
		errorList.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
		return null;
	}

	
	@Deprecated
	public int getOMBCSId()
	{
		errorList.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
		return 0;
	}

	/**
	 * Unlike getIntegerValue, this passes the item's bytes to KeyUtils.getInteger whatever their
	 * length.
	 */
	public int getPSFontSerial(Definitions.ReadingOptions options)
	{
		int retval = 0;
		
		Item item = getItem(FeatureDefinition.POSTSCRIPTRIP, ItemDefinitions$PostScriptRIPItem.PS_FONT_SERIAL);
		if (item != null)
		{
			// The item must be a ByteItem. Any other Item subtype makes this cast throw
			// ClassCastException.
			byte[] raw = ((ByteItem)item).getValue();
			retval = KeyUtils.getInteger(raw);
		}
		
		return retval;
	}
	
	public int getPSFontSerial()
	{
		return getPSFontSerial(Definitions.ReadingOptions.READING_OPT_NONE);
	}

	/**
	 * Unsupported: records NOT_SUPPORTED and returns LICENSEPROVIDER_INVALID instead of null.
	 */
	public Definitions.LicenseProvider getProductType(Definitions.ReadingOptions options)
	{
		errorList.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
		return Definitions.LicenseProvider.LICENSEPROVIDER_INVALID;
	}

	public Definitions.LicenseProvider getProductType()
	{
		return getProductType(Definitions.ReadingOptions.READING_OPT_NONE);
	}
	
	public int getNumLFPClients(Definitions.ReadingOptions options)
	{
		return getIntegerValue(FeatureDefinition.LICENSE, ItemDefinitions$LicenceItem.MAXNUMLFPCLIENTS);
	}

	public int getNumLFPClients()
	{
		return getNumLFPClients(Definitions.ReadingOptions.READING_OPT_NONE);
	}
	
	public int getNumLFPLiteClients(Definitions.ReadingOptions options)
	{
		return getIntegerValue(FeatureDefinition.LICENSE, ItemDefinitions$LicenceItem.MAXNUMLFPLITECLIENTS);
	}

	public int getNumLFPLiteClients()
	{
		return getNumLFPLiteClients(Definitions.ReadingOptions.READING_OPT_NONE);
	}
	
	public int getLicenseProductType(Definitions.ReadingOptions options)
	{
		return getIntegerValue(FeatureDefinition.LICENSE,  ItemDefinitions$LicenceItem.PRODUCTTYPE);
	}
	
	public int getLicenseProductType()
	{
		return getLicenseProductType(Definitions.ReadingOptions.READING_OPT_NONE);
	}
	
	public int getLicenseStartTime(Definitions.ReadingOptions options)
	{
		return 0;
	}

	public int getLicenseStartTime()
	{
		return getLicenseStartTime(Definitions.ReadingOptions.READING_OPT_NONE);
	}
	
	public int getLicenseTotalTime(Definitions.ReadingOptions options)
	{
		return 0;
	}
		
	public int getLicenseTotalTime()
	{
		return getLicenseTotalTime(Definitions.ReadingOptions.READING_OPT_NONE);
	}

	/**
	 * The PRODUCTVERSION item packs two integers: bytes 0 to 3 hold the major release and bytes 4
	 * to 7 the minor, and each is decoded by KeyUtils.getInteger. Any other ProductVersion value,
	 * or a missing item, returns 0.
	 */
	public int getProductVersion(Definitions.ProductVersion product, Definitions.ReadingOptions options)
	{
		int retval = 0;
		
		if (product == Definitions.ProductVersion.PRODUCTVERSION_RELEASE_MAJOR
				|| product == Definitions.ProductVersion.PRODUCTVERSION_RELEASE_MINOR)
		{
				byte[] raw = null;
				Item item = getItem(FeatureDefinition.LICENSE, ItemDefinitions$LicenceItem.PRODUCTVERSION);
				if (item != null)
					raw = ((ByteItem)item).getValue();
				
				if (raw != null)
				{
					if (product == Definitions.ProductVersion.PRODUCTVERSION_RELEASE_MAJOR)
					{
						// copyOfRange pads with zero bytes when the array is shorter than the
						// requested range.
						retval = KeyUtils.getInteger(Arrays.copyOfRange(raw, 0, 4));
					}
					else if (product == Definitions.ProductVersion.PRODUCTVERSION_RELEASE_MINOR)
					{
						// For the minor release, copyOfRange throws ArrayIndexOutOfBoundsException
						// if the item has fewer than 4 bytes, and it zero-pads one of 4 to 7
						// bytes.
						retval = KeyUtils.getInteger(Arrays.copyOfRange(raw, 4, 8));
					}
				}
		}
		
		return retval;
	}
	
	public int getPrintDataPlatformVersion(Definitions.PrintDataPlatformVersion product)
	{
		return getPrintDataPlatformVersion(product, Definitions.ReadingOptions.READING_OPT_NONE);
	}
	
	public int getPrintDataPlatformVersion(Definitions.PrintDataPlatformVersion product, Definitions.ReadingOptions options)
	{
		int retval = 0;
		
		return retval;
	}

	
	public int getProductVersion(Definitions.ProductVersion product)
	{
		return getProductVersion(product, Definitions.ReadingOptions.READING_OPT_NONE);
	}
	
	/**
	 * Returns 0 without a key. Otherwise it returns the update counter the key reports.
	 */
	public int getUpdateCount(Definitions.ReadingOptions options)
	{
		int retval = 0;
		
		if (key != null)
			retval = key.getUpdateCount();
		
		return retval;
	}

	public int getUpdateCount()
	{
		return getUpdateCount(Definitions.ReadingOptions.READING_OPT_NONE);
	}
	
	public int getSubscriptionExpiration(Definitions.ReadingOptions options)
	{
		return getIntegerValue(FeatureDefinition.LICENSE, ItemDefinitions$LicenceItem.SUBSCRIPTIONEXPIRATION);
	}

	public int getSubscriptionExpiration()
	{
		return getSubscriptionExpiration(Definitions.ReadingOptions.READING_OPT_NONE);
	}
	
	/**
	 * Each of the four workflow activities maps to one boolean item of the PROCESSING feature. Any
	 * other activity, or a blocked key state, gives false.
	 */
	public boolean isActivitySupportedGroup(Definitions.PrinterGroup group, Definitions.WorkflowActivity activity)
	{
		if (expired || wrongversion || wrongproduct)
	    	return false;
      
		if (activity == Definitions.WorkflowActivity.WORKFLOW_ACTIVITY_PRINTLOCAL)
		{
			return getBooleanValue(FeatureDefinition.PROCESSING, ItemDefinitions$ProcessingItem.PRINTLOCAL);
		}
		else if (activity == Definitions.WorkflowActivity.WORKFLOW_ACTIVITY_PRINTREMOTE)
		{
			return getBooleanValue(FeatureDefinition.PROCESSING, ItemDefinitions$ProcessingItem.PRINTREMOTE);
		}		
		else if (activity == Definitions.WorkflowActivity.WORKFLOW_ACTIVITY_PROCESSLOCAL)
		{
			return getBooleanValue(FeatureDefinition.PROCESSING, ItemDefinitions$ProcessingItem.PROCESSLOCAL);
		}		
		else if (activity == Definitions.WorkflowActivity.WORKFLOW_ACTIVITY_PROCESSREMOTE)
		{
			return getBooleanValue(FeatureDefinition.PROCESSING, ItemDefinitions$ProcessingItem.PROCESSREMOTE);
		}		

		return false;
	}
	
	/**
	 * Uses the same activity-to-item mapping as isActivitySupportedGroup, but first requires the
	 * printer ID to be in the key's printer set. Because it compares with equals, a null activity
	 * throws NullPointerException here, whereas the group version simply returns false.
	 */
	public boolean isActivitySupportedPrinter(int printerID, Definitions.WorkflowActivity activity)
	{
		if (expired || wrongversion || wrongproduct)
	    	return false;
      
		boolean supported = isPrinterSupported(printerID);
		if (supported == false)
			return false;
		
		if (activity.equals(Definitions.WorkflowActivity.WORKFLOW_ACTIVITY_PRINTLOCAL))
		{
			return getBooleanValue(FeatureDefinition.PROCESSING, ItemDefinitions$ProcessingItem.PRINTLOCAL);
		}
		else if (activity.equals(Definitions.WorkflowActivity.WORKFLOW_ACTIVITY_PRINTREMOTE))
		{
			return getBooleanValue(FeatureDefinition.PROCESSING, ItemDefinitions$ProcessingItem.PRINTREMOTE);
		}		
		else if (activity.equals(Definitions.WorkflowActivity.WORKFLOW_ACTIVITY_PROCESSLOCAL))
		{
			return getBooleanValue(FeatureDefinition.PROCESSING, ItemDefinitions$ProcessingItem.PROCESSLOCAL);
		}		
		else if (activity.equals(Definitions.WorkflowActivity.WORKFLOW_ACTIVITY_PROCESSREMOTE))
		{
			return getBooleanValue(FeatureDefinition.PROCESSING, ItemDefinitions$ProcessingItem.PROCESSREMOTE);
		}		

		return false;
	}

	public boolean isApplicationSupported(Definitions.Application application)
	{
		return isApplicationSupported(application, Definitions.ReadingOptions.READING_OPT_NONE);
	}
	
	/**
	 * Maps each application directly onto its key feature rather than through findFeature. An
	 * application not listed here logs a warning and returns false. Without a key the method
	 * returns false with no warning.
	 */
	public boolean isApplicationSupported(Definitions.Application application, Definitions.ReadingOptions options)
	{
	    if (expired || wrongversion || wrongproduct)
	    	return false;
      
		if (key != null)
		{
			if (application == Definitions.Application.APPLICATION_SERVER)
				return key.hasFeature(FeatureDefinition.SERVER);
			
			if (application == Definitions.Application.APPLICATION_LIGHTJET_FPS)
				return key.hasFeature(FeatureDefinition.LIGHTJETFPS);
			
			if (application == Definitions.Application.APPLICATION_POSTERGENIE)
				return key.hasFeature(FeatureDefinition.POSTERGENIE);

			if (application == Definitions.Application.APPLICATION_PREFLIGHT)
				return key.hasFeature(FeatureDefinition.PREFLIGHT);

			if (application == Definitions.Application.APPLICATION_PROFILER)
				return key.hasFeature(FeatureDefinition.MEDIAMANAGER);

			if (application == Definitions.Application.APPLICATION_RIP)
				return key.hasFeature(FeatureDefinition.POSTSCRIPTRIP);

			if (application == Definitions.Application.APPLICATION_APPE)
				return key.hasFeature(FeatureDefinition.APPE);
			
			if (application == Definitions.Application.APPLICATION_JAWS)
				return key.hasFeature(FeatureDefinition.GLOBAL_JAWS);
			
			if (application == Definitions.Application.APPLICATION_LAYOUT)
				return key.hasFeature(FeatureDefinition.LAYOUT);
			
			if (application == Definitions.Application.APPLICATION_STEPREPEAT)
				return key.hasFeature(FeatureDefinition.STEPREPEAT);
			
			if (application == Definitions.Application.APPLICATION_CADPRINT)
				return key.hasFeature(FeatureDefinition.CADPRINT);
			
			if (application == Definitions.Application.APPLICATION_WEBUI)
				return key.hasFeature(FeatureDefinition.WEBUI);
			
			if (application == Definitions.Application.APPLICATION_DASHBOARD)
				return key.hasFeature(FeatureDefinition.DASHBOARD);
		
			if (application == Definitions.Application.APPLICATION_CADPRINTXT)
				return key.hasFeature(FeatureDefinition.CADPRINTXT);

			if (application == Definitions.Application.APPLICATION_CUSTOMONDEMAND)
				return key.hasFeature(FeatureDefinition.CUSTOMONDEMAND);
			
			if (application == Definitions.Application.APPLICATION_APPE)
				return key.hasFeature(FeatureDefinition.APPE);
			
			if (application == Definitions.Application.APPLICATION_PRINTCONNGROUPA)
				return key.hasFeature(FeatureDefinition.PRINTER_GROUPA);
			
			if (application == Definitions.Application.APPLICATION_PRINTCONNGROUPB)
				return key.hasFeature(FeatureDefinition.PRINTER_GROUPB);

			if (application == Definitions.Application.APPLICATION_PRINTCONNGROUPC)
				return key.hasFeature(FeatureDefinition.PRINTER_GROUPC);

			// Reached only when a key is present and the application matched none of the checks
			// above.
			ErrorLog.getInstance().logWarning("Security provider asked about unknown application " + application);
		}
		
		return false;
	}
	
	/**
	 * Each cutter type maps to one boolean item of the CUTTER feature. Unknown types give false.
	 */
	public boolean isCutterSupported(Definitions.CutterSupport cutType, Definitions.ReadingOptions options)
	{
		if (expired || wrongversion || wrongproduct)
	    	return false;
      
		if (cutType == Definitions.CutterSupport.CUTTERSUPPORT_CONTOUR_CUTTER)
		{
			return getBooleanValue(FeatureDefinition.CUTTER, ItemDefinitions$CutterItem.CONTOUR_CUTTER);
		}
		else if (cutType == Definitions.CutterSupport.CUTTERSUPPORT_ICUT)
		{
			return getBooleanValue(FeatureDefinition.CUTTER, ItemDefinitions$CutterItem.ICUT);
		}		
		else if (cutType == Definitions.CutterSupport.CUTTERSUPPORT_PRINT_CUT)
		{
			return getBooleanValue(FeatureDefinition.CUTTER, ItemDefinitions$CutterItem.PRINT_CUT);
		}		
		
		return false;
	}	
	
	public boolean isCutterSupported(Definitions.CutterSupport cutType)
	{
		return isCutterSupported(cutType, Definitions.ReadingOptions.READING_OPT_NONE);
	}	
	
	/**
	 * Items are spread across two features: profile encryption is read from LICENSE, and the ink
	 * and watermark options from PROCESSING.
	 */
	public boolean isGlobalFeatureSupported(Definitions.GlobalFeature feature, Definitions.ReadingOptions options)
	{
		if (expired || wrongversion || wrongproduct)
	    	return false;
		
		if (feature == Definitions.GlobalFeature.GLOBALFEATURE_ENCRYPTPROFILE)
		{
			return getBooleanValue(FeatureDefinition.LICENSE, ItemDefinitions$LicenceItem.ENCRYPTPROFILE);
		}		
		else if (feature == Definitions.GlobalFeature.GLOBALFEATURE_LZW)
		{
			// LZW is granted without reading the key, but only once the state flags have passed.
			return true;
		}		
		if (feature == Definitions.GlobalFeature.GLOBALFEATURE_MULTILVLBLACK)
		{
			return getBooleanValue(FeatureDefinition.PROCESSING, ItemDefinitions$ProcessingItem.MULTILEVELBLACK);
		}		
		if (feature == Definitions.GlobalFeature.GLOBALFEATURE_WATERMARK)
		{
			return getBooleanValue(FeatureDefinition.PROCESSING, ItemDefinitions$ProcessingItem.WATERMARK);
		}		
		if (feature == Definitions.GlobalFeature.GLOBALFEATURE_ADVANCED_SPOT_SUPPORT)
		{
			return getBooleanValue(FeatureDefinition.PROCESSING, ItemDefinitions$ProcessingItem.ADVINKSETUP);
		}		
		
		return false;
	}
	
	public boolean isGlobalFeatureSupported(Definitions.GlobalFeature feature)
	{
		return isGlobalFeatureSupported(feature, Definitions.ReadingOptions.READING_OPT_NONE);
	}
	
	/**
	 * Each job type maps to one boolean item of the JOBSUPPORT feature. Unlisted types give false.
	 */
	public boolean isJobTypeSupported(Definitions.JobType job, Definitions.ReadingOptions options)
	{
		if (expired || wrongversion || wrongproduct)
	    	return false;
      
		if (job == Definitions.JobType.JOBTYPE_POSTSCRIPT)
		{
			return getBooleanValue(FeatureDefinition.JOBSUPPORT, ItemDefinitions$JobSupportItem.POSTSCRIPT);
		}		
		else if (job == Definitions.JobType.JOBTYPE_RASTER)
		{
			return getBooleanValue(FeatureDefinition.JOBSUPPORT, ItemDefinitions$JobSupportItem.RASTER);
		}
		else if (job == Definitions.JobType.JOBTYPE_POSTERGENIEJOB)
		{
			return getBooleanValue(FeatureDefinition.JOBSUPPORT, ItemDefinitions$JobSupportItem.POSTERGENIE);
		}
		else if (job == Definitions.JobType.JOBTYPE_JDF)
		{
			return getBooleanValue(FeatureDefinition.JOBSUPPORT, ItemDefinitions$JobSupportItem.JDF);
		}
		else if (job == Definitions.JobType.JOBTYPE_WALLART)
		{
			return getBooleanValue(FeatureDefinition.JOBSUPPORT, ItemDefinitions$JobSupportItem.WALLART);
		}
		else if (job == Definitions.JobType.JOBTYPE_SWITCHCONFIGURATOR)
		{
			return getBooleanValue(FeatureDefinition.JOBSUPPORT, ItemDefinitions$JobSupportItem.SWITCHCONFIGURATOR);
		}
 		return false;
	}
	
	public boolean isJobTypeSupported(Definitions.JobType job)
	{
		return isJobTypeSupported(job, Definitions.ReadingOptions.READING_OPT_NONE);
	}
	
	/**
	 * Each limit is a boolean item of the LICENSE feature. Limits with no branch here give false.
	 */
	public boolean isLicenseLimitSupported(Definitions.LicenseLimits limit, Definitions.ReadingOptions options)
	{
		if (expired || wrongversion || wrongproduct)
	    	return false;
      
		if (limit == Definitions.LicenseLimits.LICENSELIMITS_DEVKEY)
		{
			return getBooleanValue(FeatureDefinition.LICENSE, ItemDefinitions$LicenceItem.DEVKEY);
		}
		else if (limit == Definitions.LicenseLimits.LICENSELIMITS_EVAL)
		{
			return getBooleanValue(FeatureDefinition.LICENSE, ItemDefinitions$LicenceItem.EVAL);
		}
		else if (limit == Definitions.LicenseLimits.LICENSELIMITS_EXPIREAREA)
		{
			return getBooleanValue(FeatureDefinition.LICENSE, ItemDefinitions$LicenceItem.EXPIREAREA);
		}
		else if (limit == Definitions.LicenseLimits.LICENSELIMITS_EXPIREDATE)
		{
			return getBooleanValue(FeatureDefinition.LICENSE, ItemDefinitions$LicenceItem.EXPIREDATE);
		}
		else if (limit == Definitions.LicenseLimits.LICENSELIMITS_EXPIREHOURS)
		{
			return getBooleanValue(FeatureDefinition.LICENSE, ItemDefinitions$LicenceItem.EXPIREHOURS);
		}
		else if (limit == Definitions.LicenseLimits.LICENSELIMITS_TECHSUPPORT)
		{
			return getBooleanValue(FeatureDefinition.LICENSE, ItemDefinitions$LicenceItem.TECHSUPPORT);
		}
		else if (limit == Definitions.LicenseLimits.LICENSELIMITS_VIEWKEYINFO)
		{
			return getBooleanValue(FeatureDefinition.LICENSE, ItemDefinitions$LicenceItem.VIEWKEYINFO);
		}
		else if (limit == Definitions.LicenseLimits.LICENSELIMITS_VIRTUALPRINTING)
		{
			return getBooleanValue(FeatureDefinition.LICENSE, ItemDefinitions$LicenceItem.VIRTUALPRINTING);
		}
 		return false;
	}
	
	public boolean isLicenseLimitSupported(Definitions.LicenseLimits limit)
	{
		return isLicenseLimitSupported(limit, Definitions.ReadingOptions.READING_OPT_NONE);
	}
	
	/**
	 * Most checks read PREFLIGHT items. STEPREPEAT's first branch tests the SERVER feature's
	 * DATACOLLECTION item, and since that branch comes first it decides the answer. COLORWAYS and
	 * SWATCHBOOK reuse the CLIENT item.
	 */
	public boolean isPreflightFeatureSupported(Definitions.PreflightFeature feature, Definitions.ReadingOptions options)
	{
		if (expired || wrongversion || wrongproduct)
	    	return false;
     		
		if (feature == Definitions.PreflightFeature.PREFLIGHTFEATURE_CLIENT)
		{
			return getBooleanValue(FeatureDefinition.PREFLIGHT, ItemDefinitions$PreflightItem.CLIENT);
		}
		else if (feature == Definitions.PreflightFeature.PREFLIGHTFEATURE_COLORCORRECT1)
		{
			return getBooleanValue(FeatureDefinition.PREFLIGHT, ItemDefinitions$PreflightItem.COLORCORRECT1);
		}
		else if (feature == Definitions.PreflightFeature.PREFLIGHTFEATURE_COLORCORRECT2)
		{
			return getBooleanValue(FeatureDefinition.PREFLIGHT, ItemDefinitions$PreflightItem.COLORCORRECT2);
		}
		else if (feature == Definitions.PreflightFeature.PREFLIGHTFEATURE_COLORCORRECT3)
		{
			return getBooleanValue(FeatureDefinition.PREFLIGHT, ItemDefinitions$PreflightItem.COLORCORRECT3);
		}
		else if (feature == Definitions.PreflightFeature.PREFLIGHTFEATURE_STEPREPEAT)
		{
			return getBooleanValue(FeatureDefinition.SERVER, ItemDefinitions$ServerItem.DATACOLLECTION);
		}
		else if (feature == Definitions.PreflightFeature.PREFLIGHTFEATURE_PREVIEW)
		{
			return getBooleanValue(FeatureDefinition.PREFLIGHT, ItemDefinitions$PreflightItem.PREVIEW);
		}
		else if (feature == Definitions.PreflightFeature.PREFLIGHTFEATURE_PRINT)
		{
			return getBooleanValue(FeatureDefinition.PREFLIGHT, ItemDefinitions$PreflightItem.PRINT);
		}
		else if (feature == Definitions.PreflightFeature.PREFLIGHTFEATURE_PROCESS)
		{
			return getBooleanValue(FeatureDefinition.PREFLIGHT, ItemDefinitions$PreflightItem.PROCESS);
		}
		else if (feature == Definitions.PreflightFeature.PREFLIGHTFEATURE_TILE)
		{
			return getBooleanValue(FeatureDefinition.PREFLIGHT, ItemDefinitions$PreflightItem.TILE);
		}
		else if (feature == Definitions.PreflightFeature.PREFLIGHTFEATURE_STEPREPEAT)
		{
			return getBooleanValue(FeatureDefinition.PREFLIGHT, ItemDefinitions$PreflightItem.CLIENT);
		}
		else if (feature == Definitions.PreflightFeature.PREFLIGHTFEATURE_COLORWAYS)
		{
			return getBooleanValue(FeatureDefinition.PREFLIGHT, ItemDefinitions$PreflightItem.CLIENT);
		}
		else if (feature == Definitions.PreflightFeature.PREFLIGHTFEATURE_SWATCHBOOK)
		{
			return getBooleanValue(FeatureDefinition.PREFLIGHT, ItemDefinitions$PreflightItem.CLIENT);
		}
		
 		return false;
	}
	
	public boolean isPreflightFeatureSupported(Definitions.PreflightFeature feature)
	{
		return isPreflightFeatureSupported(feature, Definitions.ReadingOptions.READING_OPT_NONE);
	}
	
	/**
	 * Each profiler feature maps to one boolean item of the MEDIAMANAGER feature. Unlisted
	 * features give false.
	 */
	public boolean isProfilerFeatureSupported(Definitions.ProfilerFeature feature, Definitions.ReadingOptions options)
	{
		if (expired || wrongversion || wrongproduct)
	    	return false;
		
		if (feature == Definitions.ProfilerFeature.PROFILERFEATURE_BUILDCOLOR)
		{
			return getBooleanValue(FeatureDefinition.MEDIAMANAGER, ItemDefinitions$MediaManagerItem.BUILDCOLOR);
		}
		else if (feature == Definitions.ProfilerFeature.PROFILERFEATURE_BUILDMULTICOLOR)
		{
			return getBooleanValue(FeatureDefinition.MEDIAMANAGER, ItemDefinitions$MediaManagerItem.BUILDMULTICOLOR);
		}
		else if (feature == Definitions.ProfilerFeature.PROFILERFEATURE_EXPORTPROFILES)
		{
			return getBooleanValue(FeatureDefinition.MEDIAMANAGER, ItemDefinitions$MediaManagerItem.EXPORTPROFILES);
		}
		else if (feature == Definitions.ProfilerFeature.PROFILERFEATURE_MONITORPROFILES)
		{
			return getBooleanValue(FeatureDefinition.MEDIAMANAGER, ItemDefinitions$MediaManagerItem.MONITORPROFILES);
		}
		else if (feature == Definitions.ProfilerFeature.PROFILERFEATURE_NOBUILDLIMIT)
		{
			return getBooleanValue(FeatureDefinition.MEDIAMANAGER, ItemDefinitions$MediaManagerItem.NOBUILDLIMIT);
		}
		else if (feature == Definitions.ProfilerFeature.PROFILERFEATURE_ONXBUILDICC)
		{
			return getBooleanValue(FeatureDefinition.MEDIAMANAGER, ItemDefinitions$MediaManagerItem.ONXBUILDICC);
		}
		else if (feature == Definitions.ProfilerFeature.PROFILERFEATURE_ONXMULTICOLOR)
		{
			return getBooleanValue(FeatureDefinition.MEDIAMANAGER, ItemDefinitions$MediaManagerItem.ONXMULTICOLOR);
		}
		else if (feature == Definitions.ProfilerFeature.PROFILERFEATURE_ONXTWEAKCOLOR)
		{
			return getBooleanValue(FeatureDefinition.MEDIAMANAGER, ItemDefinitions$MediaManagerItem.ONXTWEAKCOLOR);
		}
		else if (feature == Definitions.ProfilerFeature.PROFILERFEATURE_PRINTERPROFILES)
		{
			return getBooleanValue(FeatureDefinition.MEDIAMANAGER, ItemDefinitions$MediaManagerItem.PRINTERPROFILES);
		}
		else if (feature == Definitions.ProfilerFeature.PROFILERFEATURE_SCANNERPROFILES)
		{
			return getBooleanValue(FeatureDefinition.MEDIAMANAGER, ItemDefinitions$MediaManagerItem.SCANNERPROFILES);
		}
		else if (feature == Definitions.ProfilerFeature.PROFILERFEATURE_TWEAKCOLOR)
		{
			return getBooleanValue(FeatureDefinition.MEDIAMANAGER, ItemDefinitions$MediaManagerItem.TWEAKCOLOR);
		}
		else if (feature == Definitions.ProfilerFeature.PROFILERFEATURE_CUSTOMINKCFG)
		{
			return getBooleanValue(FeatureDefinition.MEDIAMANAGER, ItemDefinitions$MediaManagerItem.CUSTOMEINKCFG);
		}
		
 		return false;
	}
	
	public boolean isProfilerFeatureSupported(Definitions.ProfilerFeature feature)
	{
		return isProfilerFeatureSupported(feature, Definitions.ReadingOptions.READING_OPT_NONE);
	}
	
	/**
	 * The answers come from three features: style and ink options from PROCESSING, the region
	 * flags from LICENSE, and the print, process and proof options from SERVER.
	 */
	public boolean isServerFeatureSupported(Definitions.ServerFeature feature, Definitions.ReadingOptions options)
	{
		if (expired || wrongversion || wrongproduct)
	    	return false;
		
		if (feature == Definitions.ServerFeature.SERVERFEATURE_ARTFUL)
		{
			return getBooleanValue(FeatureDefinition.PROCESSING, ItemDefinitions$ProcessingItem.ARTFUL);
		}
		else if (feature == Definitions.ServerFeature.SERVERFEATURE_CHINESEONLY)
		{
			return getBooleanValue(FeatureDefinition.LICENSE, ItemDefinitions$LicenceItem.CHINESEONLY);
		}
		else if (feature == Definitions.ServerFeature.SERVERFEATURE_LATAMONLY)
		{
			return getBooleanValue(FeatureDefinition.LICENSE, ItemDefinitions$LicenceItem.LATAMONLY);
		}
		
		else if (feature == Definitions.ServerFeature.SERVERFEATURE_PRINT)
		{
			 return getBooleanValue(FeatureDefinition.SERVER, ItemDefinitions$ServerItem.PRINT);
		}
		else if (feature == Definitions.ServerFeature.SERVERFEATURE_PRINTZEROAREA)
		{
			return getBooleanValue(FeatureDefinition.SERVER, ItemDefinitions$ServerItem.PRINTZEROAREA);
		}
		else if (feature == Definitions.ServerFeature.SERVERFEATURE_PROCESS)
		{
			return getBooleanValue(FeatureDefinition.SERVER, ItemDefinitions$ServerItem.PROCESS);
		}
		else if (feature == Definitions.ServerFeature.SERVERFEATURE_PROOF)
		{
			return getBooleanValue(FeatureDefinition.SERVER, ItemDefinitions$ServerItem.PROOF);
		}
		else if (feature == Definitions.ServerFeature.SERVERFEATURE_WHITEINK)
		{
			return getBooleanValue(FeatureDefinition.PROCESSING, ItemDefinitions$ProcessingItem.WHITEINK); 
		}
		else if (feature == Definitions.ServerFeature.SERVERFEATURE_BROADCAST_PRINTERS)
		{
			return getBooleanValue(FeatureDefinition.PROCESSING, ItemDefinitions$ServerItem.BROADCASTPRINTERS); 
		}

 		return false;
	}
	
	public boolean isServerFeatureSupported(Definitions.ServerFeature feature)
	{
		return isServerFeatureSupported(feature, Definitions.ReadingOptions.READING_OPT_NONE);
	}
	
	/**
	 * This provider does not grant the feature families from here through the AccuBoost methods.
	 * Both overloads of each return false whatever the key holds, and nothing is logged.
	 */
	public boolean isPrereleaseFeatureSupported(Definitions.PrereleaseFeature feature)
	{
		return false; 
	}
	
	public boolean isPrereleaseFeatureSupported(Definitions.PrereleaseFeature feature, Definitions.ReadingOptions options)
	{
		return false; 
	}
	
	public boolean isPrintDataPlatformFeatureSupported(Definitions.PrintDataPlatformFeature feature)
	{
		return false; 
	}

	public boolean isPrintDataPlatformFeatureSupported(Definitions.PrintDataPlatformFeature feature, Definitions.ReadingOptions options)
	{
		return false; 
	}
	
	public boolean isOnyxHubFeatureSupported(Definitions.OnyxHubFeature feature)
	{
		return false; 
	}

	public boolean isOnyxHubFeatureSupported(Definitions.OnyxHubFeature feature, Definitions.ReadingOptions options)
	{
		return false; 
	}	
	
	public boolean isColorCheckFeatureSupported(Definitions.ColorCheckFeature feature)
	{
		return false;
	}

	public boolean isColorCheckFeatureSupported(Definitions.ColorCheckFeature feature, Definitions.ReadingOptions options)
	{
		return false; 
	}
	
	public boolean isAccuBoostFeatureSupported(Definitions.AccuBoostFeature feature)
	{
		return false; 
	}

	public boolean isAccuBoostFeatureSupported(Definitions.AccuBoostFeature feature, Definitions.ReadingOptions options)
	{
		return false; 
	}
	
	/**
	 * Unlike the other checks, this one ignores the key-state flags and answers from the
	 * permission map. The layout feature is converted to a layout item, that item's featureId is
	 * the map key, and the stored Permission decides. An empty map triggers another load attempt,
	 * so a failed load is retried on each call.
	 */
	public boolean isLayoutFeatureSupported(Definitions.LayoutFeature feature)
	{
		// convert to item id
		ItemDefinitions$LayoutItem iid = ItemDefinitions$LayoutItem.get(feature);
		if (iid == null)
			return false;
		String key = iid.featureId;
		if (key == null)
			return false;
		
		if (permissions.isEmpty())
		{			
			initializePermissions();
		}
		
	    Permission p = permissions.get(key);
		if (p != null) 
		{
			return p.isSupported();
		}
		else
		{
			return false;
		}    
	}
	
    /**
     * Loads Permission entries from permissions.xml inside a signature-checked config jar and adds
     * them to the map. Any failure returns quietly and leaves the map as it was, whether the jar
     * is missing or wrongly signed or the key lacks the layout package.
     */
    private void initializePermissions()
    {
        InputStream permissionFileStream = null;
        {
            // Three locations under the install directory named by this environment variable are
            // tried in turn, and the first that exists wins. If the variable is unset, string
            // concatenation produces paths that begin with "null".
            String onyx_install = System.getenv("ONYX_INSTALL");
            File configJar = null;
            try
            {
                {
                  configJar = new File(onyx_install+"/Common/config.jar");
                  if(configJar.exists() == false){
                      configJar = new File(onyx_install+"lib/config.jar");
                  }
                  
                  if(configJar.exists() == false){
                      configJar = new File(onyx_install+"/xrip/lib/config.jar");
                  }
                }
                
                               
                if (configJar.exists())
                {
                    // JarFile(File) opens the archive with verification enabled, and
                    // validateJarFile depends on that.
                    JarFile jar = new JarFile(configJar);
                    boolean validFile = validateJarFile(jar);
                    if (!validFile)
                    {
                        throw new IOException("Invalid application configuration");
                    }
                    // If permissions.xml is absent, getInputStream returns null, and that null is
                    // what the parser later receives.
                    JarEntry entry = new JarEntry("permissions.xml");
                    permissionFileStream = jar.getInputStream(entry);
                    jar = null;
                    entry = null;
                }

                else
                {
                    throw new IOException("Invalid application configuration");
                }
                
            } catch (IOException e)
            {
              // Any IOException here, including the one thrown for a failed signature check,
              // abandons the load without touching the map.
              return;
            }
        }
        
         Definitions.JavaPackage pkg;
        try
        {
            // The key's Java package selects which permission subset the parser returns. Catching
            // the framework SecurityException stops that exception from getJavaPackageID escaping
            // to the constructor.
            pkg = getJavaPackageID();
        } catch (SecurityException e)
        {
            return; 
        }
        
        // Without the layout package nothing is loaded, even though the jar has passed validation.
        if(pkg.equals(Definitions.JavaPackage.JAVAPACKAGE_NONE))
            return;

        Collection<Permission> permissionSet = SecurityPermissionParser.loadPermissionSet(permissionFileStream,pkg);

        // A null set from the parser means failure and leaves the map unchanged. Otherwise each
        // permission is stored under its key and replaces any entry with the same key.
        boolean success = (permissionSet != null);
        
        if (success)
        {
            for(Permission p : permissionSet) {
              permissions.put(p.key(), p);
            }
        }
    }
    
    /**
     * Works in two passes. The first reads every entry to its end so the verifying JarFile checks
     * each digest. The second requires every non-directory entry outside META-INF to have a code
     * signer whose leaf certificate shares the public key of the certificate in the bundled
     * keystore. Each exception type caught here turns into false.
     */
    private boolean validateJarFile(JarFile topJar)
    {
        boolean result = true;
        ArrayList<JarEntry> jarEntries = new ArrayList<JarEntry>();
        if (topJar == null)
        {
            return false;
        }
        {
            // Reading every entry fully makes the jar verify its signatures
            byte[] buffer = new byte[8192];
            try
            {
                // An entry's code signers are only available after its stream has been read to the
                // end, so this loop has to finish before the signer check below.
                for (Enumeration<JarEntry> e = topJar.entries(); e.hasMoreElements();)
                {
                    JarEntry je = (JarEntry)(e.nextElement());
                    jarEntries.add(je);
                    InputStream is = topJar.getInputStream(je);
                    while (is.read(buffer, 0, buffer.length) != -1)
                    {
                    }
                    is.close();
                }
            } catch (SecurityException se)
            {
                return false;
            } catch (IOException e)
            {
                return false;
            }
            
            // Every entry outside META-INF must be signed with the bundled certificate's key
            try
            {
                // The keystore of the platform's default type is loaded from a resource stored
                // beside the Permission class.
                KeyStore kskey = KeyStore.getInstance(KeyStore.getDefaultType());
                kskey.load(Permission.class.getResourceAsStream("resources/store.bin"),
                        "KEYSTORE_PASSWORD".toCharArray());
                // A keystore without the expected alias rejects the jar outright.
                if(!kskey.containsAlias("onyx"))
                    return false;
                Certificate onyxCertificate = kskey.getCertificate("onyx");
                for(JarEntry je : jarEntries)
                {
                    // Directories and files under META-INF are skipped, with the 9-character
                    // prefix matched case-insensitively; these include the signature files, which
                    // carry no signers of their own.
                    if (je.isDirectory() || je.getName().regionMatches(true, 0, "META-INF/", 0, 9))
                        continue;
                    CodeSigner cs [] = je.getCodeSigners();
                    // An unsigned entry anywhere in the jar fails the whole file.
                    if(cs == null || cs.length == 0)
                        return false;
                    boolean signedWithKey = false;
                    for (CodeSigner signer : cs)
                    {
                        // Only the first certificate in each signer's path, the signer's own, is
                        // compared, and the comparison is by public key, so a reissued certificate
                        // for the same key still matches.
                        Certificate inCert = signer.getSignerCertPath().getCertificates().get(0);
                        if(inCert.getPublicKey().equals(onyxCertificate.getPublicKey()))
                        {
                            signedWithKey = true;
                            break;
                        }
                    }
                    if (!signedWithKey)
                        return false;
                }
                
            } catch (FileNotFoundException e1)
            {
               return false;
            } catch (SecurityException e)
            {
                return false;
            } catch (KeyStoreException e)
            {
                return false;
            } catch (NoSuchAlgorithmException e)
            {
                return false;
            } catch (CertificateException e)
            {
                return false;
            } catch (IOException e)
            {
              return false;
            }
          
            return result;
        }
    }
	
	/**
	 * Looks up the OEM type's integer code in the set built from the OEM_ID bytes. Each byte
	 * contributes one ID from 0 to 255. The state flags are checked first, as in the other
	 * isXxxSupported methods.
	 */
	public boolean isOEMIDSupported(Definitions.OEMType oemType, Definitions.ReadingOptions options)
	{
		boolean retval = false;

		if (expired || wrongversion || wrongproduct)
	    	return false;
		
		if (OemMap == null || OemMap.size() == 0)
			initializeOemMap();

		if (OemMap.contains(Definitions.OEMType.get(oemType)))
			return true;
		
		return retval;
	}
		
	public boolean isOEMIDSupported(Definitions.OEMType oemType)
	{
		return isOEMIDSupported(oemType, Definitions.ReadingOptions.READING_OPT_NONE);	
	}
	
	/**
	 * Unsupported: records NOT_SUPPORTED and reports that no refresh happened.
	 */
	public boolean refreshLicense()
	{
		errorList.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
		return false;
	}
	
	/**
	 * The name is the LICENSE feature's PARTIDENTIFIER bytes decoded as text. It is empty when the
	 * key or the item is missing.
	 */
	public String getKeyProductName(Definitions.ReadingOptions options)
	{
		String retval = "";		
		retval = getStringValue(FeatureDefinition.LICENSE, ItemDefinitions$LicenceItem.PARTIDENTIFIER);
			
		return retval;
	}
	
	public String getKeyProductName()
	{
		return getKeyProductName(Definitions.ReadingOptions.READING_OPT_NONE);
	}

	/**
	 * The central lookup behind every typed reader below. It returns null when there is no key,
	 * when the key lacks the feature, or when the feature lacks the item, and callers then fall
	 * back to their defaults.
	 */
	private Item getItem(FeatureDefinition feature, ItemDefinitions$ItemId itemId)
	{
		Item retval = null;
		
		if (key != null)
		{
			if (key.hasFeature(feature))
			{
				if (key.hasItem(feature, itemId)) {
					retval = key.getItem(feature, itemId);
				}
			}
		}
		
		return retval;
	}
	
	/**
	 * The item must be a BooleanItem. A missing item reads as false.
	 */
	private boolean getBooleanValue(FeatureDefinition feature, ItemDefinitions$ItemId itemId)
	{
		boolean retval = false;
		
		Item item = getItem(feature, itemId);
		if (item != null)
		{
			retval = ( (BooleanItem)item).getValue();
		}
		
		return retval;
	}
			
	/**
	 * Only a 4-byte value is decoded, and any other length gives 0, as does a missing item. For
	 * example, a 2-byte EXPIRATIONDATE item yields 0, while a 4-byte one goes through
	 * KeyUtils.getInteger.
	 */
	private int getIntegerValue(FeatureDefinition feature, ItemDefinitions$ItemId itemId)
	{
		int retval = 0;
		
		Item item = getItem(feature, itemId);
		if (item != null) 
		{
			byte[] raw = ((ByteItem)item).getValue();
			
			if (raw.length != 4)
				retval = 0;
			else
				retval = KeyUtils.getInteger(raw);
		}
		
		return retval;
	}
	
	private String getStringValue(FeatureDefinition feature, ItemDefinitions$ItemId itemId)
	{
		String retval = "";		
		Item item = getItem(feature, itemId);
		if (item != null) {
			// new String(byte[]) decodes the item's bytes with the platform default charset.
			retval = new String(((ByteItem)item).getValue());
		}	
		return retval;
	}
	
    /**
     * Replaces the set every time it runs. A missing OEM_ID item leaves it empty, which makes
     * isOEMIDSupported call this again on its next use.
     */
    private void initializeOemMap()
    {
    	OemMap = new HashSet<Integer>();
    	
      	Item item = getItem(FeatureDefinition.LICENSE, ItemDefinitions$LicenceItem.OEM_ID);
      	if (item != null)
      	{
      		byte[] raw = ((ByteItem)item).getValue();
      		for (int i = 0; i < raw.length; i++) {
      			// Masking with 0xFF keeps bytes above 127 positive. For example, the byte 0xC8
      			// adds 200 rather than -56.
      			OemMap.add(new Integer(raw[i] & 0xFF));
      		}	
      	}
    }

   /**
    * Each of four byte items covers a block of 256 printer IDs. A byte b in PRINTERS_0 adds b, in
    * PRINTERS_256 it adds b + 256, and so on through PRINTERS_768, so IDs run from 0 to 1023.
    * Missing items add nothing.
    */
   private void initializePrinterMap()
   {
	   printerMap = new HashSet<Integer>();
	   
	   Item item = getItem(FeatureDefinition.PRINTERS, ItemDefinitions$PrinterItem.PRINTERS_0);
	   if (item != null)
	   {
	       byte[] raw = ((ByteItem)item).getValue();
	       for (int i = 0; i < raw.length; i++) {
	    	   printerMap.add(raw[i] & 0xFF);
	       }
	   }

	   item = getItem(FeatureDefinition.PRINTERS, ItemDefinitions$PrinterItem.PRINTERS_256);
	   if (item != null)
	   {
	       byte[] raw = ((ByteItem)item).getValue();
	       for (int i = 0; i < raw.length; i++) {
				// The masked byte is offset by 256. For example, the byte 0xC8 here adds 200 + 256
				// = 456.
				printerMap.add((raw[i] & 0xFF) + 256);
	       }
	   }
 
	   item = getItem(FeatureDefinition.PRINTERS, ItemDefinitions$PrinterItem.PRINTERS_512);
	   if (item != null)
	   {
	       byte[] raw = ((ByteItem)item).getValue();
	       for (int i = 0; i < raw.length; i++) {
				// For example, the byte 0xC8 here adds 200 + 512 = 712.
				printerMap.add((raw[i] & 0xFF) + 512);
	       }
	   }
	   
	   item = getItem(FeatureDefinition.PRINTERS, ItemDefinitions$PrinterItem.PRINTERS_768);
	   if (item != null)
	   {
	       byte[] raw = ((ByteItem)item).getValue();
	       for (int i = 0; i < raw.length; i++) {
				printerMap.add((raw[i] & 0xFF) + 768);
	       }
	   }
   }
	
   /**
    * Reads the key's info XML and records its ID, port and type. It then checks the subscription,
    * version, product and expiry, in that order, appending to errorList as it goes. A parse
    * failure, an app build newer than the subscription, or an INITIALIZE result from any key check
    * stops at that error. A wrong version or an expired key sets its flag and carries on. A wrong
    * product sets its flag and stops. A run that reaches the end appends LICENSE_ERR_SUCCESS.
    */
   public void parseKeyData()
   {
	   if (key == null)
	   {
		   // Without a key nothing is parsed, and the only record of the attempt is
		   // LICENSE_ERR_KEYREMOVED.
		   errorList.add(Definitions.LicenseError.LICENSE_ERR_KEYREMOVED);
		   return;
	   }
	    
	   String keyInfo = key.getKeyInfo();
	   
	   Document doc = null;
	   try
	   {
		   // The parser is set to skip external general and parameter entities and external DTDs,
		   // and not to expand entity references, so only the key info text itself is parsed.
		   DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		   builderFactory.setIgnoringComments(true);
		   builderFactory.setCoalescing(true);
		   builderFactory.setNamespaceAware(false);
		   builderFactory.setValidating(false);
		   builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		   builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		   builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		   builderFactory.setExpandEntityReferences(false);
		   DocumentBuilder docBuilder = builderFactory.newDocumentBuilder();
		   StringReader dataReader = new StringReader(keyInfo);
		   doc = docBuilder.parse(new InputSource(dataReader));			   
	   }
	   catch (ParserConfigurationException e)
	   {
		   errorList.add(Definitions.LicenseError.LICENSE_ERR_INITIALIZE);
		   return;
	   }
	   catch (SAXException e)
	   {
		   errorList.add(Definitions.LicenseError.LICENSE_ERR_INITIALIZE);
		   return;
	   }
	   catch (IOException e)
	   {
		   errorList.add(Definitions.LicenseError.LICENSE_ERR_INITIALIZE);
		   return;
	   }
	   
	   if (doc != null)
	   {
		   // The values come from fixed XPath-style paths in the key info document.
		   licenseSerial = XMLUtil.getNodeContent(doc, "/hasp_info/keyspec/hasp/haspid");
		   keyPort = DefaultParser.parseInt(XMLUtil.getNodeContent(doc, "/hasp_info/keyspec/port/address"));
		  
		   // The type is chosen by a plain substring search of the raw key info text, not of the
		   // parsed document.
		   if (keyInfo.contains("haspsl"))
			   licenseType = "trial";
		   else if (keyInfo.contains("hasphl"))
			   licenseType = "srmhl";
		   else
			   licenseType = "";
	   }
	   
	   // Pack the version found in parentheses of app_version and compare it with the subscription expiration
	   String applicationVer = OnyxApp.getProperty("app_version", "");
	   if (applicationVer.isEmpty() == false) 
	   {
		   // Expects the text inside the parentheses to start with 8 digits, split 4, 2 and 2. For
		   // "(00120304)" the parts are major 12, minor 3 and patch 4, packed as 12<<16 | 3<<8 | 4
		   // = 787204. With neither parenthesis present, begin + 1 is 0 and end is -1, so
		   // substring throws StringIndexOutOfBoundsException. Non-digit characters make parseInt
		   // throw NumberFormatException.
		   int begin = applicationVer.indexOf('(', 0);
		   int end = applicationVer.indexOf(')', begin + 1);
		   String versionNumber = applicationVer.substring(begin + 1, end);
		   int major = Integer.parseInt(versionNumber.substring(0, 4));
		   int minor = Integer.parseInt(versionNumber.substring(4, 6));
		   int patch = Integer.parseInt(versionNumber.substring(6, 8));
		   
		   int iVersion = major << 16 | minor << 8 | patch;		   
		   int subscription = getSubscriptionExpiration();
		   // A zero subscription skips this check. Otherwise a packed app version greater than the
		   // subscription value fails initialization before any key check runs.
		   if (subscription != 0 && iVersion > subscription) {
			   errorList.add(Definitions.LicenseError.LICENSE_ERR_INITIALIZE);
			   return;
		   }
	   }

	   // A wrong version sets its flag and logs the error, but parsing continues so the product
	   // and expiry are still checked.
	   Definitions.LicenseError rc = key.isWrongVersionKey();
	   if (rc == Definitions.LicenseError.LICENSE_ERR_INITIALIZE)
	   {
		   errorList.add(Definitions.LicenseError.LICENSE_ERR_INITIALIZE);
		   return;
	   }

	   else if (rc == Definitions.LicenseError.LICENSE_ERR_WRONGVERSION)
	   {
		   wrongversion = true;
		   errorList.add(Definitions.LicenseError.LICENSE_ERR_WRONGVERSION);
	   }
	   
	   // A wrong product is reported with the same LICENSE_ERR_WRONGVERSION code as a wrong
	   // version, but unlike that case it stops here, so expiry is never checked.
	   rc = key.isWrongProductKey();
	   if (rc == Definitions.LicenseError.LICENSE_ERR_INITIALIZE)
	   {
		   errorList.add(Definitions.LicenseError.LICENSE_ERR_INITIALIZE);
		   return;
	   }
	   else if (rc == Definitions.LicenseError.LICENSE_ERR_WRONGVERSION)
	   {
		   wrongproduct = true;
		   errorList.add(Definitions.LicenseError.LICENSE_ERR_WRONGVERSION);
		   return;
	   }
	   
	   // An expired key sets its flag, logs LICENSE_ERR_EXPIREDDATE and still falls through to the
	   // success entry below.
	   rc = key.isExpiredKey();
	   if (rc == Definitions.LicenseError.LICENSE_ERR_INITIALIZE)
	   {
		   errorList.add(Definitions.LicenseError.LICENSE_ERR_INITIALIZE);
		   return;
	   }
	   else if (rc == Definitions.LicenseError.LICENSE_ERR_EXPIREDDATE)
	   {
		   expired = true;
		   errorList.add(Definitions.LicenseError.LICENSE_ERR_EXPIREDDATE);
	   }
	   
	   // Appended after any wrong-version or expiry entry, so it becomes what getLastLicenseError
	   // reports.
	   errorList.add(Definitions.LicenseError.LICENSE_ERR_SUCCESS);
   }
	
	/**
	 * Builds a new KeyFeature over the current key and feature on each call. Nothing is cached
	 * here.
	 */
	public int getTimeRemaining(FeatureDefinition feature)
	{
		return new KeyFeature(key, feature).getDaysRemaining();
	}
	
	public boolean isStarted(FeatureDefinition feature)
	{
		return new KeyFeature(key, feature).isStarted();
	}
	
	/**
	 * A type set by parseKeyData takes precedence, and only "trial" counts. Without one, the key's
	 * feature decides. With no key either, only a HaspSrmProvider_SW instance counts as a trial.
	 */
	public boolean isTrial(FeatureDefinition feature)
	{
	  	 if (licenseType.isEmpty()) {
			 if (key != null)
				 return new KeyFeature(key, feature).isTrial();
			 else if (this instanceof HaspSrmProvider_SW)
				 return true;
			 else 
				 return false;
		 } else {
			 return licenseType.equals("trial");
		 }
	}
	
	public boolean isPerpetual(FeatureDefinition feature)
	{
		return new KeyFeature(key, feature).isPerpetual();
	}
	
	/**
	 * The no-argument form returns false regardless of the key and licenseType.
	 */
	public boolean isTrial()
	{
		return false;
	}
		
   /**
    * Sends the key a fixed query scoped to a local license manager, and treats any non-null reply
    * as a present software key. With no key it reports false.
    */
   public boolean softwareKeyPresent()
   {
       String vendor_id = "<haspscope>  <hasp type=\"HASP-SL\">   <license_manager hostname=\"localhost\" />  </hasp></haspscope>";
       String request = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><haspformat root=\"hasp_info\">    <feature>       <attribute name=\"id\" />    </feature></haspformat>";
       String aeipLic = null;
       
       if (key != null) {
    	   aeipLic = key.getKeyInfo(vendor_id, request);
       }
       
       return aeipLic != null;
   }

	/**
	 * Reports the full requested count when the key holds the feature that findFeature maps the
	 * application to, and 0 otherwise. Nothing is added to errorList.
	 */
	public int releaseLicenses(Definitions.Application name, int licenses) {
		int count = 0;
		
		// No-op for local keys. Behave as if we were successful
		FeatureDefinition feature = findFeature(Definitions.Application.get(name));
		if (key != null && key.hasFeature(feature))
			count = licenses;
		return count;
	}
	
	/**
	 * Grants the whole requested count or nothing. A key without the feature records
	 * NOT_SUPPORTED, a missing key records BADKEY, and both return 0.
	 */
	public int getLicenses(Definitions.Application name, int licenses) {
		int count = 0;
		
		FeatureDefinition feature = findFeature(Definitions.Application.get(name));
		
		if (key != null) {
			if (key.hasFeature(feature))
				count = licenses;
			else {
				errorList.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);				
			}
		} else {
			errorList.add(Definitions.LicenseError.LICENSE_ERR_BADKEY);
		}
		
		return count;
	}
	
	/**
	 * Applications that findFeature maps to NOTAFEATURE, and the no-key case, return false without
	 * calling the key.
	 */
	public boolean setParentAppHandle(Definitions.Application name) {
		boolean rc = false;
		
		FeatureDefinition feature = findFeature(Definitions.Application.get(name));
		if (feature != FeatureDefinition.NOTAFEATURE && key != null)
			rc = key.setParentAppHandle(feature);
		
		return rc;
	}
	
	/**
	 * Availability is 1 when the key holds the mapped feature and 0 otherwise, never a larger
	 * count.
	 */
	public int getNumAvailLicenses(Definitions.Application name) {
		int count = 0;
		
		FeatureDefinition feature = findFeature(Definitions.Application.get(name));
		
		if (key != null)
			count = key.hasFeature(feature) ? 1 : 0;
		
		return count;
	}
	
	/**
	 * The printer-connection groups report the key's maximum printer count when the group is
	 * supported, and 0 otherwise. The RIP reports its NUMRIPS value, and the profile generator
	 * always 1. Any other application gets 1 or 0 depending on isApplicationSupported.
	 */
	public int getMaxLicense(Definitions.Application name) {
		int count = 0;
		switch (name) {
		case APPLICATION_PRINTCONNGROUPA:
		case APPLICATION_PRINTCONNGROUPB:
		case APPLICATION_PRINTCONNGROUPC:
			count = 0;
			if (isApplicationSupported(name))
				count = getMaxNumPrinters();
			break;
		case APPLICATION_RIP: {
			count = getNumRips();
		}
		break;
		case APPLICATION_PROFILEGENERATOR:
			count = 1;
			break;
		default:
			count = 0;
			if (isApplicationSupported(name)) {
				count = 1;
			}
			break;
		};
		return count;
	}
   
   /**
    * Reads the same MAXNUMSUPPORTEDPRINTERS item as getMaxNumSupportedPrinters.
    */
   int getMaxNumPrinters() {
	   return getIntegerValue(FeatureDefinition.LICENSE, ItemDefinitions$LicenceItem.MAXNUMSUPPORTEDPRINTERS);
   }
   
   /**
    * Releases the key's resources when the provider is collected, for example after unload has
    * dropped the singleton. Any Throwable from cleanup or super.finalize passes unchanged through
    * rethrow.
    */
   @Override
   protected void finalize() {
	   try {
		   if (key != null) 
			   key.cleanup();
		   super.finalize();		  
	   } catch (Throwable e) {
		   throw rethrow(e);
	   }
   }
   
   // Rethrows any throwable without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
	   // The cast to the type variable T is unchecked and erased, so it never fails at run time,
	   // and the original Throwable, even a checked one, propagates without being wrapped. The
	   // RuntimeException return type lets callers write throw rethrow(e).
	   throw (T) thrown;
   }
   
   public boolean containsLicenseError(Definitions.LicenseError e)
	{
		return false;
	}
	
	public Definitions.LicenseError activateLicense(String activationCode)
	{
		return null;
	}

	public Definitions.LicenseError generateLicenseFile(String licensePath, String aeipKeyInfoFile)
	{
		return null;
	}
}
