/*
 * Defines a cutter that creates its port, cutter, job and layer setting managers at construction,
 * creates the ZCC setting objects on request and builds a ZCCCutterDriver for output. The port
 * manager is given the file, folder and TCP/IP port types. The driver is built from the active
 * port, the job settings and the auto-cut flag. getString supplies localized labels to the other
 * classes in this package.
 */
package onyx.cutters.icut;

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

@LanguageResourceKey("cutters/icut")
public class ZCCCutter extends AbstractCutter {

	/**
	 * Each manager is built with this cutter as owner, and getSupportedPortTypes is already called
	 * here during construction to seed the port manager.
	 */
	public ZCCCutter(String description, File store, ICutterType type) {

		super();

		this.proxyManager = new VisualProxyManager();
		this.description = description;
		this.store = store;
		this.cutterType = type;
		this.portManager = new PortManager(this, getSupportedPortTypes());
		this.cutterSettingManager = new CutterSettingManager(this);
		this.jobSettingManager = new CutJobSettingManager(this);
		this.layerSettingManager = new CutLayerSettingManager(this);

		String propFilePathName = OnyxApp.getProperty("onyx_home_dir")
				+ File.separator + "cutter" + File.separator
				+ this.cutterType.getPShopID();
	}

	/**
	 * Builds a new list on each call, in the order file, folder, TCP/IP.
	 */
	public Collection<PortType> getSupportedPortTypes() {
		LinkedList<PortType> list = new LinkedList<PortType>();
		list.add(PortType.FILE);
		list.add(PortType.Folder);
		list.add(PortType.TCPIP);
		return list;
	}

	public ICutterSetting createCutterSetting() {
		return new ZCCCutterSetting();
	}

	public ICutterSetting createCutJobSetting() {
		return new ZCCCutJobSetting();
	}

	public ICutterSetting createCutLayerSetting() {
		return new ZCCCutLayerSetting();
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
	 * Each call builds a new driver around the port active at that moment; its open method still
	 * needs cutter and job settings loaded into it first.
	 */
	public ICutterDriver createDriver() {
		return new ZCCCutterDriver(portManager.getActivePort(),
				getCutJobSettings(), portManager.isAutoCutEnabled());
	}

	/**
	 * Looks up key among the resources registered for ZCCCutter.class; ZCCCutLayerSetting takes
	 * all its panel labels from here.
	 */
	protected static String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(ZCCCutter.class,
				key);
	}

}
