/*
 * Describes a cutter whose only output is a folder port, and wires up the framework managers it
 * relies on. The constructor builds the proxy manager and the port, cutter, job and layer setting
 * managers, each handed this cutter. The three create methods make Protek setting objects that all
 * start with the same force constraints, and the getters read settings back through the managers.
 * createDriver combines the active port, the job settings and the auto-cut flag into a new driver,
 * so the managers must already exist.
 */
package onyx.cutters.dxf;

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

@LanguageResourceKey("cutters/dxf")
public class ProtekCutter extends AbstractCutter {
	public ProtekCutter(String description, File store, ICutterType type) {
		super();
		proxyManager = new VisualProxyManager();
		this.description = description;
		this.store = store;
		this.cutterType = type;

		// getSupportedPortTypes is called here, so the port manager is only told about the Folder
		// type it returns.
		portManager = new PortManager(this, getSupportedPortTypes());
		cutterSettingManager = new CutterSettingManager(this);
		jobSettingManager = new CutJobSettingManager(this);
		layerSettingManager = new CutLayerSettingManager(this);
		new StringBuilder(
				OnyxApp.getProperty("onyx_home_dir")).append(File.separator)
				.append("cutter").append(File.separator).append(
						cutterType.getPShopID());
	}

	/**
	 * Builds a fresh list on every call, holding only Folder.
	 */
	public Collection<PortType> getSupportedPortTypes() {
		List<PortType> supported = new LinkedList<PortType>();
		supported.add(PortType.Folder);
		return supported;
	}

	public ICutterSetting createCutterSetting() {
		ProtekCutterSetting setting = new ProtekCutterSetting();
		setting.setForceConstraints(20, 450, 1);
		return setting;
	}

	public ICutterSetting createCutJobSetting() {
		ProtekCutJobSetting setting = new ProtekCutJobSetting();
		setting.setForceConstraints(20, 450, 1);
		return setting;
	}

	public ICutterSetting createCutLayerSetting() {
		ProtekCutLayerSetting setting = new ProtekCutLayerSetting();
		setting.setForceConstraints(20, 450, 1);
		return setting;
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

	public ICutterDriver createDriver() {
		return new ProtekCutterDriver(portManager.getActivePort(),
				getCutJobSettings(), portManager.isAutoCutEnabled());
	}

	/**
	 * Looks up a localized string by key for the ProtekCutter class; ProtekCutterSetting uses it
	 * for its rotate_180 label.
	 */
	protected static String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(
				ProtekCutter.class, key);
	}
}
