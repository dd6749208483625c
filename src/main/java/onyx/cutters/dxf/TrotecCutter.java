package onyx.cutters.dxf;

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
 * Trotec cutter implementation that writes DXF output.
 *
 */
@LanguageResourceKey("cutters/dxf")
public class TrotecCutter extends AbstractCutter {

	/**
	 * Create a new Trotec Cutter instance.
	 * @param description The name of the cutter.
	 * @param directoryHome The directory where the cutter's settings live. 
	 * @param cutterType The type of the cutter.
	 */
	public TrotecCutter(String description, File directoryHome, ICutterType cutterType ) {
		// The proxy manager is created first so it exists before any setting manager built below
		// can refer to this cutter.
		proxyManager = new VisualProxyManager();
		this.description = description;
		store = directoryHome;
		this.cutterType = cutterType;

		// Port types come from getSupportedPortTypes, so only folder ports are offered for this
		// cutter.
		portManager = new PortManager(this, getSupportedPortTypes());
		
		// The setting managers receive this instance and call back into the create methods below,
		// so the fields they rely on are assigned first.
		cutterSettingManager = new CutterSettingManager(this);
		jobSettingManager = new CutJobSettingManager(this);
		layerSettingManager = new CutLayerSettingManager(this);
		
		String settingPath = OnyxApp.getProperty("onyx_home_dir") + File.separator + "cutter" + File.separator + this.cutterType.getPShopID();
	}

	@Override
	public Collection<PortType> getSupportedPortTypes() {
		LinkedList<PortType> list = new LinkedList<PortType>();
		list.add(PortType.Folder);
		return list;
	}
	
	@Override
	public ICutterSetting createCutterSetting() {
		TrotecCutterSetting settings = new TrotecCutterSetting();
		// Every setting type gets the same force range, 20 to 450 in steps of 1; keep the three
		// create methods in step when changing it.
		settings.setForceConstraints(20, 450, 1);
		return settings;
	}

	@Override
	public ICutterSetting createCutJobSetting() {
		TrotecCutJobSetting settings = new TrotecCutJobSetting();
		settings.setForceConstraints(20, 450, 1);
		return settings;
	}

	@Override
	public ICutterSetting createCutLayerSetting() {
		TrotecCutLayerSetting settings = new TrotecCutLayerSetting();
		settings.setForceConstraints(20, 450, 1);
		return settings;
	}

	@Override
	public ICutterSetting getCutterSetting() {
		return cutterSettingManager.getCutterSettings();
	}

	@Override
	public Collection<ICutterSetting> getCutJobSettings() {
		return jobSettingManager.getCutJobSettings();
	}

	@Override
	public Collection<ICutterSetting> getCutLayerSettings() {
		return layerSettingManager.getCutLayerSettings();
	}
	
	@Override
	public ICutterDriver createDriver() {
		// The driver takes the active port and the auto cut flag as they stand now, so later port
		// changes need a new driver.
		return new TrotecCutterDriver(portManager.getActivePort(), getCutJobSettings(), portManager.isAutoCutEnabled());
	}

	/**
	 * Gets a string from this classes language resource bundle.
	 * @param key The key to perform the lookup on.
	 * @return The string that was retrieved from the properties file.
	 */
	protected static String getString(String key) {
		// Lookups are keyed on TrotecCutter.class, so setting panels share this cutter's resource
		// bundle.
		return ResourceProvider.Factory.getInstance().getString(TrotecCutter.class, key);
	}
}
