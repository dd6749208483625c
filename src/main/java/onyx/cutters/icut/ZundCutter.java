/*
 * Cutter that connects only through a folder port and builds a ZundCutterDriver on whichever port
 * is active. The constructor wires the visual proxy manager, the port manager and three setting
 * managers to this cutter, and getCutterSetting reads from the cutter setting manager. The other
 * setting factories and named lookups return null, and the job and layer collections are empty.
 * createProxy picks the UI shown for configuration or port setup.
 */
package onyx.cutters.icut;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.core.comm.PortManager;
import onyx.core.comm.PortType;
import onyx.core.cutter.AbstractCutter;
import onyx.core.cutter.CutJobSettingManager;
import onyx.core.cutter.CutLayerSettingManager;
import onyx.core.cutter.CutterSettingManager;
import onyx.core.cutter.ICutCutterConfigurationProxy;
import onyx.core.cutter.ICutter;
import onyx.core.cutter.ICutterDriver;
import onyx.core.cutter.ICutterSetting;
import onyx.core.cutter.ICutterType;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;

@LanguageResourceKey( "cutters/icut" )
public class ZundCutter extends AbstractCutter {
	
    public ZundCutter(String modelNumber, File store, ICutterType cutterType) {
        this.proxyManager = new VisualProxyManager();
        this.description = modelNumber;
        this.store = store;
        this.cutterType = cutterType;
        // The port manager takes its allowed types from getSupportedPortTypes, so only
        // PortType.Folder is offered.
        this.portManager = new PortManager(this, this.getSupportedPortTypes());
        this.cutterSettingManager = new CutterSettingManager(this);
        this.jobSettingManager = new CutJobSettingManager(this);
        this.layerSettingManager = new CutLayerSettingManager(this);
    }

	/**
	 * @return null
	 */
	public ICutterSetting createCutterSetting() {
		return null;
	}
	
	/**
	 * @return null
	 */
	public ICutterSetting createCutJobSetting() {
		return null;
	}
	
	/**
	 * @return null
	 */
	public ICutterSetting createCutLayerSetting() {
		return null;
	}
	
	public ICutterSetting getCutterSetting(){
		return this.cutterSettingManager.getCutterSettings();
	}
	
	/**
	 * A fresh empty list on each call, so changes a caller makes to it are not kept.
	 */
	public Collection<ICutterSetting> getCutJobSettings() {
		return new LinkedList<ICutterSetting>();
	}
	
	public Collection<ICutterSetting> getCutLayerSettings() {
		return new LinkedList<ICutterSetting>();
	}
	
	/**
	 * Each call builds a new driver bound to the port active at that moment; switching ports later
	 * does not affect a driver already made.
	 */
	public ICutterDriver createDriver() {
		return new ZundCutterDriver( this.portManager.getActivePort() );
	}
	
	public ICutterSetting getCutterSetting(String name) {
		return null;
	}

	public ICutterSetting getCutJobSetting(String name) {
		return null;
	}
	
	public ICutterSetting getCutLayerSetting(String name) {
		return null;
	}

	public Collection<PortType> getSupportedPortTypes() {
		final LinkedList<PortType> list = new LinkedList<PortType>();
		list.add( PortType.Folder );
		return list;
		
	}

	public JComponent createProxy(UIProperty property, UIType type) {
        // Properties are compared by identity; the configuration proxy is registered with
        // proxyManager, and any property other than the two handled gets an empty panel.
        if( property == ICutter.CONFIGURATION_UI ) {
            return proxyManager.addProxy( new ICutCutterConfigurationProxy( this ) );
        } else if (property == ICutter.PORT_SETUP_UI) {
            return portManager.createProxy(PortManager.CONFIGURATION_UI, UIType.UI_NORMAL);
        } else
            return new JPanel();
	}
	
	/**
	 * Looks strings up against ICutCutter.class rather than this class.
	 */
	protected static String getString( String key ) {
		return ResourceProvider.Factory.getInstance().getString( ICutCutter.class, key );
	}
}
