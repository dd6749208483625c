/*
 * Creates the Valiani cutter by wiring a port manager and three setting managers to itself. It
 * lists the port types it accepts and creates the per-cutter, per-job and per-layer setting
 * objects. createDriver builds a ValianiCutterDriver from the active port and the current
 * settings. getString looks up localized text for the Valiani classes through this class.
 */
package onyx.cutters.valiani;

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
public class ValianiCutter extends AbstractCutter{
	
	/**
	 * 
	 * @param description The description provided for a cutter instance
	 * @param store the store for the cutter instance
	 * @param cutterType the type of the cutter instance
	 */
	public ValianiCutter(String description, 
			     File store, 
			     ICutterType cutterType) {
		
		super();
        this.proxyManager = new VisualProxyManager();
		this.description = description;
		this.store = store;
		this.cutterType = cutterType;
		
		 // create a port manager..
        portManager = new PortManager(this, getSupportedPortTypes());

        // initialize the parameter managers.
        cutterSettingManager = new CutterSettingManager(this);
        jobSettingManager = new CutJobSettingManager(this);
        layerSettingManager = new CutLayerSettingManager(this);
        
        // build the cutter directory name.
        StringBuilder directoryName = new StringBuilder(OnyxApp.getProperty("onyx_home_dir"));
        // The name takes the form onyx_home_dir, then cutter, then the cutter type's PShopID,
        // joined by the platform separator.
        directoryName.append(File.separator).append("cutter").append(File.separator).append(cutterType.getPShopID());
       

	}

	 public Collection<PortType> getSupportedPortTypes() {
	        LinkedList<PortType> types = new LinkedList<PortType>();
	        // The port manager receives file, folder and TCP/IP in this order; the driver handles
	        // a folder port by setting the output file name before opening it.
	        types.add(PortType.FILE);
	        types.add(PortType.Folder);
	        types.add(PortType.TCPIP);
	        return types;
	    }
	
	public ICutterSetting createCutterSetting() {
		return new ValianiCutterSetting();
	}

	public ICutterSetting createCutJobSetting() {
		return new ValianiCutJobSetting();
	}

	public ICutterSetting createCutLayerSetting() {
		return new ValianiCutLayerSetting();
	}

	public ICutterSetting getCutterSetting() {
		return cutterSettingManager.getCutterSettings();
	}
	
	public Collection<ICutterSetting> getCutJobSettings() {
		return jobSettingManager.getCutJobSettings();
	}
	
	public Collection<ICutterSetting> getCutLayerSettings() {
		LinkedList<ICutterSetting> layerSettings = new LinkedList<ICutterSetting>();
	    // Copies into a fresh list, so the caller gets a collection separate from the manager's
	    // own.
	    layerSettings.addAll(layerSettingManager.getCutLayerSettings());
	    return layerSettings;
		
	}

	public ICutterDriver createDriver() {
		 // The active port and the auto-cut flag are read at the moment of this call, and the
		 // layer list passed in is the copy made by getCutLayerSettings.
		 return new ValianiCutterDriver(portManager.getActivePort(), 
										getCutterSetting(),
										getCutJobSettings(),
										getCutLayerSettings(),
										portManager.isAutoCutEnabled()); 
		
	}
	
	static protected String getString(String key){
		// Keys are looked up against ValianiCutter.class for every caller, so the job and layer
		// panels' labels, such as name and rotate_180, come from this cutter's resources.
		return (ResourceProvider.Factory.getInstance().getString(ValianiCutter.class,key));
	}
}
