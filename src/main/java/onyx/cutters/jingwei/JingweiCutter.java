/*
 * Builds a cutter whose port manager is limited to file, folder and TCP/IP ports and whose three
 * setting managers are each built on this cutter. Cutter, job and layer settings come from the
 * same factory type. createDriver hands the port active at that moment to a new
 * JingweiCutterDriver.
 */
package onyx.cutters.jingwei;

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
import onyx.framework.ui.VisualProxyManager;

/**
 * Cutter definition for the Jingwei flatbeds: the job goes out as Jingwei XML (CutFileJingweiXMLUtils)
 * through a file, folder or TCP/IP port. Cutter, job and layer settings are all JingweiCutterSetting.
 */
@LanguageResourceKey("cutters/jingwei")
public class JingweiCutter extends AbstractCutter {
	

	public JingweiCutter(String description, File store, ICutterType type) {
		

		// proxyManager, the port manager and the three setting managers are filled here; the
		// managers receive this cutter.
		this.proxyManager = new VisualProxyManager();	

		this.description = description;
		this.store = store;

		this.cutterType = type;
		// getSupportedPortTypes is called from the constructor, so the port manager gets file,
		// folder and TCP/IP in that order.
		portManager = new PortManager(this, getSupportedPortTypes());

		this.cutterSettingManager = new CutterSettingManager(this);
		this.jobSettingManager = new CutJobSettingManager(this);
		this.layerSettingManager = new CutLayerSettingManager(this);
	}

	@Override
	public Collection<PortType> getSupportedPortTypes() {
		List<PortType> types = new LinkedList<PortType>();
		types.add(PortType.FILE);
		types.add(PortType.Folder);
		types.add(PortType.TCPIP);
		return types;
	}

	/**
	 * All three levels create the same setting type; the driver reads only the cutter-level one.
	 */
	public ICutterSetting createCutterSetting() {
		return new JingweiCutterSetting();
	}

	public ICutterSetting createCutJobSetting() {
		return new JingweiCutterSetting();
	}

	public ICutterSetting createCutLayerSetting() {
		return new JingweiCutterSetting();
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
	 * Each call makes a new driver bound to whichever port is active now; changing the active port
	 * later does not reach an existing driver.
	 */
	public ICutterDriver createDriver() {

		return new JingweiCutterDriver(portManager.getActivePort());

	}

	protected static String getString(String key)
	{
		// Looks up key in the resources keyed by JingweiCutter.class.
		return ResourceProvider.Factory.getInstance().getString(JingweiCutter.class, key);
	}

	
}
