/*
 * Finds, reads and checks the license held on a protection key through the native Hasp API, which
 * the static block loads before any instance exists. Subclasses supply initialize and login, and
 * the methods here read hasp, loginScopeIn, vendorCode and serialNumber. initializeMaps reads two
 * memory indexes into read-only and read-write feature sets, adds features the key reports outside
 * memory, and builds id-to-feature and per-feature id-to-item maps. getItem, hasItem, hasFeature
 * and the product-type, version and expiry checks read those maps, fetching multi-byte values from
 * the key on first use. A main session on hasp, guarded by lock and tracked by loggedIn, is logged
 * in on demand and released by cleanup or finalize.
 */
package onyx.security.provider.haspsrm;

import Aladdin.Hasp;
import Aladdin.HaspTime;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.jcip.annotations.GuardedBy;

import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.jni.RegInfo;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.security.Definitions.LicenseError;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.DllLoader;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;
import onyx.framework.utils.XMLUtil.XMLParsingException;
import onyx.security.provider.FeatureDefinition;
import onyx.security.provider.ItemDefinitions$ItemId;
import onyx.security.provider.ItemDefinitions$LicenceItem;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Base class for hardware keys
 */
public abstract class HardwareKey implements Key
{
	/**
	 * Unless OnyxApp.runJavaOnly() is true, the OnxKeyJNI native library is loaded, with OnxJNI as
	 * the fallback; if both fail the user sees a localized dialog, the failure is logged and the
	 * process exits with status 3, so no key object runs without native support.
	 */
	static
	{
		if(!OnyxApp.runJavaOnly() && !DllLoader.load("OnxKeyJNI"))
		{
			if(!DllLoader.load("OnxJNI"))
			{
				ResourceProvider provider = ResourceProvider.Factory.getInstance();
				final String error = provider.getString(RegInfo.class, "cannot_load_key_jni");
				new MessageDialog(null, error, "", 0).showDialog(true);
				ErrorLog.getInstance().logError("Can't load OnxKeyJNI native libarary.");
				System.exit(3);
			}
		}
	}
	
	/**
	 * Passed with every loginScope and getInfo call made by this class.
	 */
	protected final String vendorCode;
	/**
	 * roFeatures and rwFeatures start empty and are replaced by initializeMaps; the four maps stay
	 * null until initializeMaps runs, so lookups for any feature other than LICENSE need it first.
	 */
	public Set<Feature> roFeatures;
	public Set<Feature> rwFeatures;
	public Map<Integer, Feature> roFeatureMap;
	public Map<Feature, Map<Integer, Item>> roItemMap;
	public Map<Integer, Feature> rwFeatureMap;
	public Map<Feature, Map<Integer, Item>> rwItemMap;
	
	/**
	 * Main session handle, used by every method that logs in through loggedIn; getKeyInfo(scope,
	 * format) and getLastError check it for null.
	 */
	Hasp hasp;
	protected KeyIndex index;
	
	/**
	 * Main scope used to connect to the key
	 */
	protected String loginScopeIn;
	
	/**
	 * Key serial number
	 */
	protected String serialNumber;
	
	/**
	 * Port connected to
	 */
	protected String portId;
	
	/**
	 * Network key type
	 */
	protected String netType;
	
	/**
	 * Key type
	 */
	public String keyType;
	/**
	 * Maximum number of concurrent logins
	 */
	public String numConcurrent;
	/**
	 * Current number of logins
	 */
	public String numLogins;
	/**
	 * When set, getItem reads through this handle instead of opening and closing a temporary
	 * session.
	 */
	protected Hasp parentHasp = null;
	/**
	 * Holds the result of the last setLastError call and starts as success.
	 */
	protected LicenseError lastHaspError = LicenseError.LICENSE_ERR_SUCCESS;
	
	/**
	 *  Synchronized access object 
	 */
	protected final Object lock = new Object();
	/**
	 * True while hasp holds the main login; every read and write of it in this class happens
	 * inside synchronized(lock).
	 */
	@GuardedBy("lock")
	protected boolean loggedIn;
	
	/**
	 * NET_HARDWARE_SCOPE names only the HASP-HL key type, while HARDWARE_SCOPE also limits the
	 * search to the license manager on localhost and SOFTWARE_SCOPE does the same for the HASP-SL
	 * type.
	 */
	protected static final String NET_HARDWARE_SCOPE = 
	"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + 
	"<haspscope>" +
	"   <hasp type=\"HASP-HL\" >" +
	"   </hasp>" +
	"</haspscope>";
	protected static final String HARDWARE_SCOPE = 
	"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + 
	"<haspscope>" +
	"   <hasp type=\"HASP-HL\" >" +
	"     <license_manager hostname=\"localhost\" />" +
	"   </hasp>" +
	"</haspscope>";
	
	protected static final String SOFTWARE_SCOPE = 
	"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + 
	"<haspscope>" +
	"   <hasp type=\"HASP-SL\" >" +
	"     <license_manager hostname=\"localhost\" />" +
	"   </hasp>" +
	"</haspscope>";
	
	
	/**
	 * Asks for the id and key_model of each key; GetNetKeySerialNum and NetworkKeyExists pair it
	 * with ALL_HARDWARE_KEYS_SCOPE.
	 */
	protected static final String ALL_HARDWARE_KEYS_FORMAT = 
			"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + 
			"<haspformat root=\"hasp_info\">" +
			"  <hasp>" +
			"\t\t<element name=\"id\" />" +
			"\t\t<element name=\"key_model\" />" +
			"  </hasp>" +
			"</haspformat>";    
			
	protected static final String ALL_HARDWARE_KEYS_SCOPE = 
			"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + 
			"<haspscope>" +
			"    <hasp type=\"HASP-HL\" >" +
			"    </hasp>" +
			"</haspscope>"; 
			
	/**
	 * Store last hasp error and map to license error if necessary
	 */
	protected void setLastError(int ecode)
	{
		// Several raw codes can share one LicenseError: 9, 33 and 40 all become LICENSE_ERR_COMM,
		// 37 and 38 both become LICENSE_ERR_BUSY, and any unlisted code, say 50, becomes
		// LICENSE_ERR_UNKNOWN.
		switch(ecode)
		{
			case 0:
				lastHaspError = LicenseError.LICENSE_ERR_SUCCESS;
				break;
				
			case 9:
			case 33:
			case 40:
				lastHaspError = LicenseError.LICENSE_ERR_COMM;
				break;
				
			case 18:
				lastHaspError = LicenseError.LICENSE_ERR_BADKEY;
				break;
				
			case 28:
			case 31:
				lastHaspError = LicenseError.LICENSE_ERR_NOT_SUPPORTED;
				break;
				
			case 37:
			case 38:
				lastHaspError = LicenseError.LICENSE_ERR_BUSY;
				break;
				
			case 39:
				lastHaspError = LicenseError.LICENSE_ERR_KEYREMOVED;
				break;
				
			case 41:
				lastHaspError = LicenseError.LICENSE_ERR_EXPIREDDATE;
				break;
				
			default:
				lastHaspError = LicenseError.LICENSE_ERR_UNKNOWN;
				break;
		}				
	}
	
	/**
	 * Return last error for main key
	 */
	public LicenseError GetLastKeyError()
	{
		return lastHaspError;
	}
	
	/**
	 * Allows non-read only functionality to be handled by the calling feature handle.
	 * @param parent
	 */
	public boolean setParentAppHandle(FeatureDefinition parent)
	{
		// The previous parent handle is logged out before being replaced; the result is false
		// whenever getFeatureHandle returns null, which the base version here always does, leaving
		// parentHasp null.
		boolean ret = true;
		
		if(parentHasp != null)
			parentHasp.logout();
		
		parentHasp = getFeatureHandle(parent);
		
		if(parentHasp == null)
			ret = false;
		
		return ret;
	}
	
	/**
	 * Base version returns no handle; subclasses may override it to open a session for the
	 * feature.
	 */
	public Hasp getFeatureHandle(FeatureDefinition feature)
	{
		return null;
	}
	
	/**
	 * Base version reports failure without releasing anything.
	 */
	public boolean releaseFeatureHandle(FeatureDefinition feature)
	{
		return false;
	}

	/**
	 * Set main vendor code for hardware key
	 * @param code
	 */
	public HardwareKey(final String code)
	{
		// Only the two feature sets are created here; the maps wait for initializeMaps.
		vendorCode = code;
		roFeatures = new HashSet<Feature>();
		rwFeatures = new HashSet<Feature>();
	}
	
	/**
	 * Initialize derived key classes
	 */
	public abstract boolean initialize();
	
	/**
	 * Logout of main key login
	 */
	public void cleanup()
	{
		// Clears loggedIn only after logging out, under the same lock the login paths use, so no
		// other thread sees a half-released session.
		synchronized(lock)
		{
			if(loggedIn)
			{
				logout(hasp);
				loggedIn = false;
			}
		}
	}
	
	/**
	 * Get update count from key
	 */
	public int getUpdateCount()
	{
		// Reads the key's update counter for the key whose id is serialNumber; the result is 0 if
		// login fails, the XML cannot be parsed or no document is returned.
		int num = 0;
		String info = "";
		String scope =	"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"+   
						"<haspscope>"+ 
						"  <hasp id=\"" + serialNumber + "\" >" +
						"\t\t\t<hasp type=\"HASP-HL\" >" +
						"\t\t\t</hasp>" +
						"\t </hasp>" +
						"</haspscope>";
					
		String format = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"+  
						"<haspformat root=\"hasp_info\">"+  
						"  <hasp>"+   
						"   <element name=\"updatecounter\" />"+  
						"  </hasp>"+
						"</haspformat>";
		synchronized(lock)
		{
			// The login made here is kept open afterwards so later calls reuse the main session.
			if(!loggedIn)
				loggedIn = loginScope(hasp);
			
			if(loggedIn)
			{
				Document doc;
				
				info = hasp.getInfo(scope, format, vendorCode);
				try
				{
					doc = XMLUtil.loadXML(info);
				}
				catch(XMLParsingException xmle)
				{
					ErrorLog.getInstance().logError(xmle.getMessage());
					return 0;
				}
				if(doc != null)
				{
					num = Integer.parseInt(XMLUtil.getNodeContent(doc, "/hasp_info/hasp/updatecounter"));
				}
			}
		}
		
		return num;
	}
	
	/**
	 * Get info for the features that are NOT in memory
	 */
	public void getNonMemoryFeaturesInfo(Hasp hasp)
	{
		// Lists every feature id the key reports and adds to roFeatures a Feature for each
		// positive id that is not already there and has a FeatureDefinition; it uses the handle
		// passed in and performs no login itself.
		String scope = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
					   "<haspscope>" +
					   "  <hasp id=\"" + serialNumber + "\" >" +
					   "\t\t\t</hasp>" +
					   "</haspscope>";
		String info = "";			
		
		String format = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"+  
						"<haspformat root=\"hasp_info\">"+  
						"  <feature>"+
						"\t\t\t<attribute name=\"id\" />"+
						"\t\t</feature>"+  
						"  </haspformat>";
		
		info = hasp.getInfo(scope, format, vendorCode);
		
		// Holds up to 64 ids, filled one per feature node in document order.
		String[] results = new String[64];
		int num = 0;
		
		
		if(info != null && !info.isEmpty())
		{
			Document doc;
			
			try
			{
				doc = XMLUtil.loadXML(info);
			}
			catch(XMLParsingException xmle)
			{
				ErrorLog.getInstance().logError(xmle.getMessage());
				return;
			}
			
			if(doc != null)
			{
				NodeList nodes =  XMLUtil.getNodes(doc, "/hasp_info/feature");
				for(int i = 0, len = nodes.getLength(); i < len; i++)
				{
					results[num++] = XMLUtil.getAttributeValue(nodes.item(i), "@id");
				}
				
				if(num <= 0 )
					return;
				
				boolean found;
				Feature f1, f2;
				int featureId;
				FeatureDefinition def;
				Iterator<Feature> it;
				for(int j = 0; j < num; j++)
				{
					found = false;
					featureId = Integer.parseInt(results[j]);
					// Ids of zero or below are skipped.
					if(featureId > 0)
					{
						// roFeatures is a set of Feature objects, not keyed by id, so the search
						// is linear.
						it = roFeatures.iterator();
						while(it.hasNext())
						{
							f1 = it.next();
							if(f1.getId() == featureId)
							{
								found = true;
								break;
							}
						}
						
						// Example: the key reports ids 1 and 7 and roFeatures already holds 1, so
						// only 7 is looked up, and it is skipped if getDefinition(7) returns null.
						if(!found)
						{
							def = FeatureDefinition.getDefinition(featureId);
							if(def != null)
							{
								f2 = new Feature(def);
								roFeatures.add(f2);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Create memory feature maps to allow quick access to key features and items
	 */
	public void initializeMaps()
	{
		// Each loadIndex call overwrites the index field, so after these two calls index describes
		// the second memory read, and getVersion reports its header.
		roFeatures = loadIndex(65525L);
		rwFeatures = loadIndex(65524L);
		
		// Runs after roFeatures is loaded so the added features are in the set before the maps
		// below are built.
		getNonMemoryFeaturesInfo(new Hasp(FeatureDefinition.LICENSE.getId()));		
		
		//Setup ro features from index
		Iterator<Feature> it = roFeatures.iterator();
		Feature prod;
		roFeatureMap = new HashMap<Integer, Feature>();
		roItemMap = new HashMap<Feature, Map<Integer, Item>>();
		Map<Integer, Item> itemMap;
		Item item;
		Iterator<Item> items;
		
		// Each feature maps by id to itself and to its own id-to-item map; a repeated item id
		// keeps the last item put.
		while(it.hasNext())
		{
			prod = it.next();
			// Id and feature map
			roFeatureMap.put(new Integer(prod.getId()), prod);
			//Item map for each feature
			itemMap = new HashMap<Integer, Item>();
			items = prod.getItems().iterator();
			while(items.hasNext())
			{
				item = items.next();
				itemMap.put(new Integer(item.getId()), item);
			}
			
			// roItemMap is keyed by the Feature object, so lookups must use the same instance
			// found through roFeatureMap, as getItem does.
			roItemMap.put(prod, itemMap);
		}
		
		//Setup rw features from index
		it = rwFeatures.iterator();
		// Same construction as above, for the read-write features.
		rwFeatureMap = new HashMap<Integer, Feature>();
		rwItemMap = new HashMap<Feature, Map<Integer, Item>>();
		while(it.hasNext())
		{
			prod = it.next();
			// Id and feature map
			rwFeatureMap.put(new Integer(prod.getId()), prod);
			//Item map for each feature
			itemMap = new HashMap<Integer, Item>();
			items = prod.getItems().iterator();
			while(items.hasNext())
			{
				item = items.next();
				itemMap.put(new Integer(item.getId()), item);
			}
			
			rwItemMap.put(prod, itemMap);
		}
	}
	
	
	/**
	 * Retrieve item from hardware or memory
	 */
	@Override
	public Item getItem(FeatureDefinition feature, ItemDefinitions$ItemId id)
	{
		return getItem(feature, id.getId());
	}
	
	/**
	 * Retrieve item from hardware or memory
	 */
	public Item getItem(FeatureDefinition feature, int id)
	{
		// Returns null when the feature is not in roFeatureMap, and null from the item map when
		// the id is absent.
		Feature prod = roFeatureMap.get(new Integer(feature.getId()));
		
		if(prod == null)
			return null;
		
		Map<Integer, Item> items = roItemMap.get(prod);
		Item item = items.get(new Integer(id));
		
		if(item instanceof ByteItem)
		{
			ByteItem byteItem = (ByteItem)item;
			MemoryLocation loc = byteItem.getLocation();
			// Only multi-byte ByteItems with no value yet are read from the key; the value is then
			// cached on the item, so a second call skips the hardware.
			if(loc.getDataSize() > 1 && byteItem.getValue() == null)
			{
				Hasp h = null;
				boolean login = false;
				
				// parentHasp is used as is, with no login or logout; otherwise a temporary LICENSE
				// session is opened and a failed login makes the method return null.
				if(parentHasp != null)
				{
					h = parentHasp;
				}
				else
				{
					h = new Hasp(FeatureDefinition.LICENSE.getId());
					if(!loginScope(h))
						return null;
	
					login = true;
				}
				
				// The buffer is sized from the item's location and read at its offset in the same
				// memory the read-only index came from.
				byte[] entry = new byte[loc.getDataSize()];
				h.read(65525L, loc.getOffset(), loc.getDataSize(), entry);
				
				// Decryption runs in place on the same buffer.
				if(byteItem.getEncrypted())
					h.decrypt(entry, entry.length);
					
				byteItem.setValue(entry);
				
				// Only the temporary session opened above is logged out.
				if(login)
					logout(h);
			}
		}
		
		return item;
	}

	
	/**
	 * Return whether feature exists in hardware/software or not
	 */
	@Override
	public boolean hasFeature(FeatureDefinition feature)
	{
		// For LICENSE, an existing parent handle counts if its memory size is above zero;
		// otherwise a successful login on a temporary handle decides it. Other features only need
		// an entry in roFeatureMap.
		boolean ret = true;
		
		if(feature == FeatureDefinition.LICENSE)
		{
			if(parentHasp != null)
			{
				ret = (parentHasp.getSize(65525L) > 0);
			}
			else
			{
				// The temporary handle is stored in parentHasp only for this check and cleared
				// afterwards, so later getItem calls do not use it.
				parentHasp = new Hasp(FeatureDefinition.LICENSE.getId());
				if(parentHasp != null)
					ret = loginScope(parentHasp);
				
				if(ret)
					parentHasp.logout();
				
				parentHasp = null;
			}
		}
		else
		{
			Feature prod = roFeatureMap.get(feature.getId());
			ret = (prod != null);
		}
		
		return ret;
	}
	
	
	/**
	 * Return whether item exists in hardware/software or not
	 */
	@Override
	public boolean hasItem(FeatureDefinition feature, ItemDefinitions$ItemId id)
	{
		return hasItem(feature, id.getId());
	}
	
	/**
	 * Return whether item exists in hardware/software or not
	 */
	public boolean hasItem(FeatureDefinition feature, int id)
	{
		// Checks that the id exists without reading any value from the key.
		Feature prod = roFeatureMap.get(new Integer(feature.getId()));
		
		if(prod == null)
			return false;
		
		Map<Integer, Item> items = roItemMap.get(prod);
		return items.containsKey(new Integer(id));
	}
	
	/**
	 * Encrypt a buffer with the feature's key; buffers shorter than 16 bytes are returned unchanged
	 * @param feature
	 * @param buff
	 * @return encrypted copy of the buffer, or null on failure
	 */
	public byte[] encrypt(FeatureDefinition feature, byte[] buff)
	{
		// Logs in to a handle for the feature's own id, so a failed login returns null.
		Hasp h = new Hasp(feature.getId());
		
		byte[] out;
		byte[] encryptedBuff = null;
		
		if(loginScope(h))
		{
			try
			{
				// A buffer shorter than 16 bytes comes back as the same array, unencrypted; the
				// finally block still logs out on this return.
				if(buff.length < 16)
					return buff;
				
				// Encrypts a copy, so the caller's buffer is never changed; if encryption fails
				// the result is null.
				out = Arrays.copyOf(buff, buff.length);
				if(h.encrypt(out, out.length))
				{
					encryptedBuff = out;
				}
			}
			finally
			{
				logout(h);
			}
		}
		
		return encryptedBuff;
	}
	
	/**
	 * @return the version
	 */ 
	public int getVersion()
	{
		// index is null until loadIndex has run at least once.
		return index.getHeader().getVersion();
	}
	
	/**
	 * Reads the 2-byte stored length at offset 2, then the whole index from offset 0 as that
	 * length plus 4 bytes; for a stored length of 100 it reads 104 bytes. The main login is kept
	 * open afterwards.
	 */
	private Set<Feature> loadIndex(long memId)
	{
		byte[] tmp = new byte[2];
		int dataLen, indexLen;

		synchronized(lock)
		{
			if(!loggedIn)
				loggedIn = loginScope(hasp);
	
			
			if(loggedIn)
			{
				hasp.read(memId, 2, 2, tmp);
				dataLen = KeyUtils.getShort(tmp);
				indexLen = dataLen + 4;
				tmp = new byte[indexLen];
				hasp.read(memId, 0, indexLen, tmp);
			}
		}
		
		// Built outside the lock; if login failed, KeyIndex receives the two-byte zeroed buffer.
		index = new KeyIndex(tmp);
		return index.getFeatures();
	}
	
	/**
	 * Get info from Hardware NON-Retained loginscope
	 * @param hasp
	 * @param featureId 
	 * @return key info
	 */
	public String getNonLoginInfo(Hasp hasp, int featureId)
	{
		// Asks for the si_feature info of one feature on the key with id serialNumber through the
		// given handle, without login or locking, and returns the raw XML.
		String info = "";
		String scope = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
					   "<haspscope>" +
					   "  <hasp id=\"" + serialNumber + "\" >" +
					   "\t\t\t<hasp type=\"HASP-HL\" >" +
					   "       <feature id = \"" + featureId + "\" />" +
					   "\t\t\t</hasp>" +
					   "\t </hasp>" +
					   "</haspscope>";
				   
		String format = "<haspformat root=\"hasp_info\">" +   
						"    <si_feature />" +
						"  </haspformat>";
		
		info = hasp.getInfo(scope, format, vendorCode);
		
		return info;
	}
	
	/**
	 * Return key info
	 * @param hasp Key handle object
	 * @return Status info returned from getSessionInfo call
	 */
	public String getSessionInfo(Hasp hasp)
	{
		// When the main session is not logged in, this.hasp is logged in, used in place of the
		// argument and logged out after the read; otherwise the caller's handle is used.
		String info = "";
		synchronized(lock)
		{
			//Reestablish main login if we lost it
			boolean retain = false;
			if(!loggedIn)
			{
				loggedIn = loginScope(this.hasp);
				retain = true;
				hasp = this.hasp;
			}
			
			if(loggedIn)
			{
				info = hasp.getSessionInfo(Hasp.HASP_SESSIONINFO);
				
				// A nonzero error is only logged; whatever info came back is still returned.
				int ecode = hasp.getLastError();
				if(ecode != 0)
					ErrorLog.getInstance().logError("Error getting key info: " + ecode);
				
				
				if(retain)
					logout(hasp);
			}
		}
		
		return info;
	}
	
	/**
	 * Return key info
	 * @return Status info returned from getKeyInfo call
	 */
	public String getKeyInfo()
	{
		// Reads key info through the main session, logging in on demand and keeping the login.
		String info = "";
		synchronized(lock)
		{
			if(!loggedIn)
				loggedIn = loginScope(hasp);
			
			if(loggedIn)
			{
				info = hasp.getSessionInfo(Hasp.HASP_KEYINFO);
				
				int ecode = hasp.getLastError();
				if(ecode != 0)
					ErrorLog.getInstance().logError("Error getting key info: " + ecode);
			}
		}
		return info;
	}
	
	/**
	 * Return key info
	 * @return Status info returned from getInfo call
	 */
	public String getKeyInfo(String scope, String format)
	{
		// No login is made here; the lock only serializes use of hasp, and an empty string comes
		// back when hasp is null.
		String info = "";
		if(hasp != null)
		{
			synchronized(lock)
			{
				info = hasp.getInfo(scope, format, vendorCode);
				int ecode = hasp.getLastError();
				if(ecode != 0)
					ErrorLog.getInstance().logError("Error getting key info: " + ecode);
			}
		}
		return info;
	}
	
	/**
	 * Return key type
	 */
	protected String getKeytype()
	{
		String scope;
		
		// An empty serial number leaves the scope unfiltered; otherwise only the key with that id
		// is queried. Parse failure returns an empty string.
		if(serialNumber.isEmpty())
			scope = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"+   
					"<haspscope/>";
		else
			scope = 
					"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"+   
					"<haspscope>"+ 
					"  <hasp id=\"" + serialNumber + "\" />" +
					"</haspscope>";
					
		String format =	"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"+  
						"<haspformat root=\"hasp_info\">"+  
						"  <hasp>"+   
						"   <element name=\"type\" />"+  
						"  </hasp>"+
						"</haspformat>";
		
		String info = getKeyInfo(scope, format);
		
		Document doc;
		
		try
		{
			doc = XMLUtil.loadXML(info);
		}
		catch(XMLParsingException xmle)
		{
			ErrorLog.getInstance().logError(xmle.getMessage());
			return "";
		}
		
		String keytype = "";
		if(doc != null)
		{
			keytype = XMLUtil.getNodeContent(doc, "/hasp_info/hasp/type");
		}
		
		return keytype;
	}

	/**
	 * Get network key session info
	 * @param info
	 */
	public boolean GetSessionInfo(String info)
	{
		// Overwrites serialNumber, which later scopes in this class embed; returns true whenever a
		// document was parsed, whether or not the nodes were present.
		boolean success = false;
		   
		Document doc;
		
		try
		{
			doc = XMLUtil.loadXML(info);
		}
		catch(XMLParsingException xmle)
		{
			ErrorLog.getInstance().logError(xmle.getMessage());
			return false;
		}
		
		if(doc != null)
		{
			netType = XMLUtil.getNodeContent(doc, "/hasp_info/keyspec/hasp/nethasptype");
			portId = XMLUtil.getNodeContent(doc, "/hasp_info/keyspec/port/address");
			serialNumber = XMLUtil.getNodeContent(doc, "/hasp_info/keyspec/hasp/haspid");
			success = true;
		}
		
		return success;
	}
	
	/**
	 * Get real network session info
	 * @param info
	 */
	public boolean GetRealSessionInfo(String info)
	{
		// Stores the feature's maximum and current login counts as strings; true whenever a
		// document was parsed.
		boolean success = false;
		
		Document doc;
		
		try
		{
			doc = XMLUtil.loadXML(info);
		}
		catch(XMLParsingException xmle)
		{
			ErrorLog.getInstance().logError(xmle.getMessage());
			return false;
		}
		
		if(doc != null)
		{
			numConcurrent = XMLUtil.getNodeContent(doc, "/hasp_info/feature/maxlogins");
			numLogins = XMLUtil.getNodeContent(doc, "/hasp_info/feature/currentlogins");
			success = true;
		}
		
		return success;
	}
	
	public int getLastError()
	{
		// -1 when there is no main handle, otherwise that handle's own last error code.
		return (hasp == null) ? -1 : hasp.getLastError();
	}
	
	/**
	 * Ensure handles are released when object garbage collected
	 */
	@Override
	protected void finalize() throws Throwable
	{
		// Same release as cleanup, for an object that is collected without it.
		synchronized(lock)
		{
			if(loggedIn)
			{
				logout(hasp);
				loggedIn = false;
			}
		}
		
		super.finalize();
	}
	
	protected boolean loginScope(Hasp hasp)
	{
		// Until loginScopeIn is set and non-empty, every login made through this method fails
		// without calling the native API.
		if(loginScopeIn == null || loginScopeIn.isEmpty())
			return false;
		
		return hasp.loginScope(loginScopeIn, vendorCode);
	}
	
	protected abstract boolean login(Hasp h, boolean encrypt);
	
	/**
	 * A null handle returns false; a failed logout is logged with the handle's error code.
	 */
	protected boolean logout(Hasp h)
	{
		boolean ret;
		
		if(h == null)
			return false;
		
		ret = h.logout();
		if(!ret)
		{
			ErrorLog.getInstance().logError("Failed to log out of hasp key: " + h.getLastError());
		}
		
		return ret;
	}
	
	/**
	 * return License product type for the key.
	 */
	public int getLicenseProductType() 
	{
		// Reads the first 4 bytes of the item as an int; a key without the item is treated as
		// product type 1.
		ByteItem  licenseProductTypeItem = (ByteItem)getItem(FeatureDefinition.LICENSE, ItemDefinitions$LicenceItem.PRODUCTTYPE);
		if(licenseProductTypeItem == null)
			return 1;
		return KeyUtils.getInteger(Arrays.copyOfRange(licenseProductTypeItem.getValue(), 0, 4));
	}
	
	/**
	 * return the product type of OnyxApp. It can be set with property "product-type"
	 */
	public int getValidProductType() 
	{
		// Defaults to 3 when the product-type property is not set.
		return Integer.parseInt(OnyxApp.getProperty("product-type", "3"));
	}
	
	/**
	 * return LICENSE_ERR_SUCCESS if the key license is good.
	 * return LICENSE_ERR_WRONGVERSION if the product type doesn't match.
	 */
	public LicenseError isWrongProductKey() 
	{
		LicenseError errorCode = LicenseError.LICENSE_ERR_SUCCESS;
		
		int validProductType = getValidProductType();
		int licenseProductType = getLicenseProductType();

		// The types are bit masks: with valid type 3 (binary 11), a key type of 1 shares a bit and
		// passes, while a key type of 4 shares none and gives LICENSE_ERR_WRONGVERSION.
		int testValidResult = validProductType & licenseProductType;
		
		if(testValidResult == 0)
			errorCode = LicenseError.LICENSE_ERR_WRONGVERSION;
		
		return errorCode;
	}
	
	/**
	 * return LICENSE_ERR_SUCCESS if the key is good to use.
	 * return the LICENSE_ERR_WRONGVERSION error code if the version is wrong.
	 */
	public LicenseError isWrongVersionKey() 
	{
		// Returns LICENSE_ERR_INITIALIZE when the key has no version item and success when
		// app_version is empty.
		Item licenseVersionItem = getItem(FeatureDefinition.LICENSE, ItemDefinitions$LicenceItem.PRODUCTVERSION);
	
		if(licenseVersionItem == null)
			return LicenseError.LICENSE_ERR_INITIALIZE;
		
		ByteItem productVersionItem = (ByteItem)licenseVersionItem;
		byte[] value = productVersionItem.getValue();
		
		String version = OnyxApp.getProperty("app_version", "");
		
		if(version.isEmpty())
			return LicenseError.LICENSE_ERR_SUCCESS;
		
		// get the version from key
		int keyMajorVersion = KeyUtils.getInteger(Arrays.copyOfRange(value, 0, 4));
		// Key bytes 0 to 3 hold the major version and bytes 4 to 7 the minor version.
		int keyMinorVersion = KeyUtils.getInteger(Arrays.copyOfRange(value, 4, 8));
		
		//get main and minor version from dev app version
		int majorPos=0;
		int minorPos=0;
		
		// app_version needs at least two dots: "5.2.1" gives major 5 and minor 2, so a key at 5.1
		// is the wrong version while 6.0 or 5.2 passes.
		majorPos = version.indexOf('.', majorPos);
		minorPos = version.indexOf('.', majorPos + 1);
		String openAppMajorVersionString = version.substring(0, majorPos);
		String openAppMinorVersionString = version.substring(majorPos + 1, minorPos);
		
		int openAppMajorVersion = Integer.parseInt(openAppMajorVersionString);
		int openAppMinorVersion = Integer.parseInt(openAppMinorVersionString);
		
		if(keyMajorVersion < openAppMajorVersion)
			return LicenseError.LICENSE_ERR_WRONGVERSION;
		else if(keyMajorVersion == openAppMajorVersion && keyMinorVersion < openAppMinorVersion)
			return LicenseError.LICENSE_ERR_WRONGVERSION;
		
		return LicenseError.LICENSE_ERR_SUCCESS;
	}
	
	/**
	 * return LICENSE_ERR_SUCCESS if the key is good to use.
	 * return the LICENSE_ERR_EXPIREDDATE error code if the key has expired.
	 */
	public LicenseError isExpiredKey()	
	{
		Item licenseExpiredItem = getItem(FeatureDefinition.LICENSE, ItemDefinitions$LicenceItem.EXPIRATIONDATE);
	
		if(licenseExpiredItem == null)
			return LicenseError.LICENSE_ERR_SUCCESS;
	
		ByteItem productExpiredItem = (ByteItem)licenseExpiredItem;
		byte[] value = productExpiredItem.getValue();
		
		// get the expired time from key
		int keyExpiredTime = KeyUtils.getInteger(Arrays.copyOfRange(value, 0, 4));
		// A stored expiry of 0 means the license never expires.
		if(keyExpiredTime == 0)
			return LicenseError.LICENSE_ERR_SUCCESS;
		
		// get the real clock time
		int keyRealClockTime = getHaspRealClockTime();
		
		// get the system date
		if(keyRealClockTime == 0) 
		{
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			// Packs the date as year in the high bits, month in bits 8 to 15 and day in the low
			// byte, so packed values compare in date order; Calendar months start at 0, hence the
			// +1.
			keyRealClockTime = (year << 16) | ((month + 1) << 8) | day;
		}
			
		// Expired on or after the stored date, not just after it.
		if(keyRealClockTime >= keyExpiredTime)
			return LicenseError.LICENSE_ERR_EXPIREDDATE;
		
		return LicenseError.LICENSE_ERR_SUCCESS;
	}
	
	/**
	 * Get license date from Key hasp real time clock
	 */
	private int getHaspRealClockTime()
	{
		// Packs the key clock in the same layout as the system-date fallback and returns 0 when
		// the API reports an error, which makes isExpiredKey use the system clock.
		HaspTime time = hasp.getRealTimeClock();
		
		int value = time.getYear();
		value = (value << 16) | (time.getMonth() << 8) | (time.getDay()); 
		
		if(hasp.getLastError() != 0)
		{
			return 0;
		}
		
		return value;
	}
	
	/**
	 * Return hardware serial #
	 */
	String GetNetKeySerialNum()
	{
		String licenseId = "";
		
		Document doc;
		// Room for up to 5 keys; the serial of the first key whose model contains "Net" is
		// returned.
		String[] serialNums = new String[5];
		String[] keyModels = new String[5];
		int num1 = 5;
		int num2 = 5;
		
		String keyInfo = getKeyInfo(ALL_HARDWARE_KEYS_SCOPE, ALL_HARDWARE_KEYS_FORMAT);
		if(keyInfo == null || keyInfo.isEmpty())
			return licenseId;
		
		try
		{
			doc = XMLUtil.loadXML(keyInfo);
		}
		catch(XMLParsingException xmle)
		{
			ErrorLog.getInstance().logError(xmle.getMessage());
			return licenseId;
		}
		
		if(doc != null)
		{
			num1 = XMLUtil.getNodeContentArray(doc, "/hasp_info/hasp/key_model", null, keyModels, num1);
			num2 = XMLUtil.getNodeContentArray(doc, "/hasp_info/hasp/id", null, serialNums, num2);
			
			// Models and ids are paired by position, so they are used only when both counts agree;
			// otherwise the result stays empty.
			if(num1 == num2)
			{
				for(int i = 0; i < num2; i++)
				{
					if(keyModels[i].contains("Net"))
					{
						licenseId = serialNums[i];
						break;
					}
				}
			}
		}
		
		return licenseId;
	}
	
	boolean NetworkKeyExists()
	{
		boolean ret = false;
		// True when any listed key model contains "Net"; otherwise the main handle's last error is
		// logged.
		String keyInfo = getKeyInfo(ALL_HARDWARE_KEYS_SCOPE, ALL_HARDWARE_KEYS_FORMAT);
		Document doc;
		
		if(keyInfo.isEmpty())
			return false;
		
		try
		{
			doc = XMLUtil.loadXML(keyInfo);
		}
		catch(XMLParsingException xmle)
		{
			ErrorLog.getInstance().logError(xmle.getMessage());
			return false;
		}
		
		String[] keyModels = new String[5];
		int num1 = 5;
		
		if(doc != null)
		{
			num1 = XMLUtil.getNodeContentArray(doc, "/hasp_info/hasp/key_model", null, keyModels, num1);
			
			for(int i = 0; i < num1; i++)
			{
				if(keyModels[i].contains("Net"))
				{
					ret = true;
					break;
				}
			}
		}
		
		if(!ret)
		{
			ErrorLog.getInstance().logError("No network keys: " + hasp.getLastError());
		}
		return ret;
	}

}
