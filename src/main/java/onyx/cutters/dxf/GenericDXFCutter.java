/*
 * Defines a generic DXF cutter that outputs only to folder ports. The constructor fills the
 * inherited description, store and type fields, then builds a port manager and one manager each
 * for cutter, job and layer settings. The three factory methods create the matching setting class
 * and give each force constraints of 20 to 450 in steps of 1. createDriver passes the active port,
 * the current job settings and the auto-cut flag to a GenericDXFCutterDriver. getString looks up
 * localized text under this class's resource key, and the setting and mark classes use it for
 * their labels.
 */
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

@LanguageResourceKey("cutters/dxf")
public class GenericDXFCutter extends AbstractCutter
{
	
	public GenericDXFCutter(String name, File store, ICutterType ct)
	{
		this.proxyManager = new VisualProxyManager();
		this.description = name;
		this.store = store;
		this.cutterType = ct;
		// The port manager is built after the fields above are set and is limited to the port
		// types from getSupportedPortTypes.
		this.portManager = new PortManager(this, getSupportedPortTypes());

		// Each settings manager receives this cutter, so it must be created after the inherited
		// fields are filled in.
		cutterSettingManager = new CutterSettingManager(this);
		jobSettingManager = new CutJobSettingManager(this);
		layerSettingManager = new CutLayerSettingManager(this);
		
		final String STORE = OnyxApp.getProperty("onyx_home_dir") + File.separator + "cutter" + File.separator + this.cutterType.getPShopID();
	}
	
	/**
	 * A new list holding only PortType.Folder is returned on each call.
	 */
	public Collection<PortType> getSupportedPortTypes()
	{
		LinkedList<PortType> temp = new LinkedList<PortType>();
		temp.add(PortType.Folder);
		return temp;
	}
	
	
	public ICutterSetting createCutterSetting()
	{
		GenericDXFCutterSetting setting = new GenericDXFCutterSetting();
		// Every new setting receives the same range: minimum 20, maximum 450, step 1.
		setting.setForceConstraints(20, 450, 1);
		return setting;
	}
	
	public ICutterSetting createCutJobSetting()
	{
		GenericDXFCutJobSetting setting = new GenericDXFCutJobSetting();
		setting.setForceConstraints(20, 450, 1);
		return setting;
	}
	
	public ICutterSetting createCutLayerSetting()
	{
		GenericDXFCutLayerSetting setting = new GenericDXFCutLayerSetting();
		setting.setForceConstraints(20, 450, 1);
		return setting;
	}

	public ICutterSetting getCutterSetting()
	{
		return cutterSettingManager.getCutterSettings();
	}
	
	public Collection<ICutterSetting> getCutJobSettings()
	{
		return jobSettingManager.getCutJobSettings();
	}

	public Collection<ICutterSetting> getCutLayerSettings()
	{
		return layerSettingManager.getCutLayerSettings();
	}
	
	public ICutterDriver createDriver()
	{
		// The driver receives the job settings as they are when this is called, with the port that
		// is active at that moment.
		return new GenericDXFCutterDriver(portManager.getActivePort(), getCutJobSettings(), portManager.isAutoCutEnabled());
	}
	
	/**
	 * Resolves the key through the shared resource provider, scoped to this class's resource key.
	 */
	protected static String getString( String key )
	{
		return ResourceProvider.Factory.getInstance().getString(GenericDXFCutter.class, key);
	}
	
}
