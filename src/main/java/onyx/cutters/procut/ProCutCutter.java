package onyx.cutters.procut;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;

import onyx.core.comm.PortManager;
import onyx.core.comm.PortType;
import onyx.core.cutter.AbstractCutter;
import onyx.core.cutter.CutJobSettingManager;
import onyx.core.cutter.CutLayerSettingManager;
import onyx.core.cutter.CutterSettingManager;
import onyx.core.cutter.ICutterDriver;
import onyx.core.cutter.ICutterSetting;
import onyx.core.cutter.ICutterType;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.VisualProxyManager;

/**
 * String lookups for this cutter use the "cutters/icut" resource key, so getString reads its
 * subkeys from there.
 */
@LanguageResourceKey("cutters/icut")
public class ProCutCutter extends AbstractCutter {


	/**
	 * Create a new ProCut Cutter from some data
	 * @param description the name describing this cutter
	 * @param store the store to be used for settings for this cutter
	 * @param type handle to the ICutterType
	 */ 
	public ProCutCutter(String description, File store, ICutterType type) {
		// The proxy manager and the port manager must exist before the setting managers are
		// created, because the managers are given this cutter.
		proxyManager = new VisualProxyManager();
		this.description = description;
		this.store = store;
		this.cutterType = type;
		// getSupportedPortTypes is called on an object that is still being built, so it must not
		// depend on fields set after this line.
		portManager = new PortManager(this, this.getSupportedPortTypes());
		cutterSettingManager = new CutterSettingManager(this);
		jobSettingManager = new CutJobSettingManager(this);
		layerSettingManager = new CutLayerSettingManager(this);
		@SuppressWarnings("unused")
		String pshopCacheLocation = OnyxApp.getProperty("onyx_home_dir") + 
		File.separator + "cutter" + File.separator + cutterType.getPShopID();
	}



	/**
	 * Return the types of ports supported by this cutter
	 * @return the list of supported port types
	 */
	public Collection<PortType> getSupportedPortTypes() {
		// These are the port types this cutter accepts, and PortManager is built from this list.
		LinkedList<PortType> list = new LinkedList<PortType>();
		list.add(PortType.FILE);
		list.add(PortType.Folder);
		list.add(PortType.TCPIP);
		return list;
	}


	/**
	 * Request a new cutter setting from the cutter
	 * @return An empty CutterSetting
	 */
	public ICutterSetting createCutterSetting() {
		return new ProCutCutterSetting();
	}



	/**
	 * Request a new job setting from the cutter
	 * @return An empty CutJobSetting
	 */
	public ICutterSetting createCutJobSetting() {
		return new ProCutCutJobSetting();
	}



	/**
	 * Request a new layer setting from the cutter
	 * @return An empty CutLayerSetting
	 */
	public ICutterSetting createCutLayerSetting() {
		return new ProCutCutLayerSetting();
	}



	/**
	 * Return the CutterSetting for this device.
	 * @return the CutterSetting for this device.
	 */
	public ICutterSetting getCutterSetting() {
		return cutterSettingManager.getCutterSettings();
	}



	/**
	 * Retrieve the CutJobSettings of this cutter
	 * @return a collection of CutJobSetting
	 */
	public Collection <ICutterSetting> getCutJobSettings() {
		return jobSettingManager.getCutJobSettings();
	}


	/**
	 * Return the CutLayerSettings of this cutter
	 * @return a collection of CutLayerSetting
	 */
	public Collection <ICutterSetting> getCutLayerSettings(){
		return layerSettingManager.getCutLayerSettings();
	}



	/**
	 * Create a new cutter driver
	 * @return a new ProCutCutterDriver
	 * 
	 */
	public ICutterDriver createDriver() {
		// The driver only takes the active port. It does not keep the job setting list or the
		// auto-cut flag it is given, so settings must be supplied through the load methods.
		return new ProCutCutterDriver(portManager.getActivePort(), 
				this.getCutJobSettings(), 
				portManager.isAutoCutEnabled());
	}

	/**
	 * Shorthand method for retrieving this classes strings
	 *
	 * @param subkey the subkey to retrieve a string for
	 * @return the desired string
	 */
	protected static String getString(String subkey) { 
		// Strings are looked up against ProCutCutter.class, so the layer and cutter settings
		// classes share this class's resource bundle.
		return ResourceProvider.Factory.getInstance().getString(ProCutCutter.class, subkey);
	}
}
