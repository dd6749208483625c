/*
 * Plugs the Aristo cutter into the framework. The constructor creates the proxy manager, a port
 * manager limited to the port kinds from getSupportedPortTypes, and one manager each for cutter,
 * job and layer settings. The create methods return the matching Aristo setting objects, and the
 * getters read the current ones back from the managers. createDriver joins the active port, the
 * job settings and the auto-cut flag into a new AristoCutterDriver.
 */
package onyx.cutters.icut;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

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
 * The annotation's key, cutters/icut, names the resource set that getString reads through this
 * class.
 */
@LanguageResourceKey("cutters/icut")
public class AristoCutter extends AbstractCutter {
	

	public AristoCutter(String description, File store, ICutterType type) {
		

		this.proxyManager = new VisualProxyManager();	

		this.description = description;
		this.store = store;

		this.cutterType = type;
		// Needs cutterType and this already set; the port manager is limited to the three kinds
		// listed in getSupportedPortTypes.
		portManager = new PortManager(this, getSupportedPortTypes());

		// Each manager is handed this cutter; the getters below delegate to them.
		this.cutterSettingManager = new CutterSettingManager(this);
		this.jobSettingManager = new CutJobSettingManager(this);
		this.layerSettingManager = new CutLayerSettingManager(this);

		String rootDir = OnyxApp.getProperty("onyx_home_dir");
		rootDir += File.separator + "cutter" + File.separator
				+ cutterType.getPShopID();
	}

	/**
	 * Builds a new list on every call, in the order file, folder, TCP/IP, so a caller can change
	 * it without affecting later calls.
	 */
	@Override
	public Collection<PortType> getSupportedPortTypes() {
		List<PortType> types = new LinkedList<PortType>();
		types.add(PortType.FILE);
		types.add(PortType.Folder);
		types.add(PortType.TCPIP);
		return types;
	}

	public ICutterSetting createCutterSetting() {
		return new AristoCutterSetting();
	}

	public ICutterSetting createCutJobSetting() {
		return new AristoCutJobSetting();
	}

	public ICutterSetting createCutLayerSetting() {
		return new AristoCutLayerSetting();
	}

	public ICutterSetting getCutterSetting() {
		return cutterSettingManager.getCutterSettings();
	}

	public Collection<ICutterSetting> getCutJobSettings() {
		return jobSettingManager.getCutJobSettings();
	}

	public Collection<ICutterSetting> getCutLayerSettings() {
		return layerSettingManager.getCutLayerSettings();
	}

	/**
	 * Each call builds a new driver from the port active at that moment; the driver still needs
	 * loadCutterSettings before open.
	 */
	public ICutterDriver createDriver() {

		return new AristoCutterDriver(portManager.getActivePort(),
				getCutJobSettings(), portManager.isAutoCutEnabled());

	}

	/**
	 * Looks the key up in the resources tied to AristoCutter through ResourceProvider's shared
	 * instance.
	 */
	protected static String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(AristoCutter.class, key);
	}

	
}
