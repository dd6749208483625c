/*
 * Ties the Elitron cutter type to its settings and its driver. The constructor creates the port
 * manager and the cutter, job and layer setting managers, and hands each of them this cutter. The
 * create methods produce new default instances of the three Elitron setting classes. createDriver
 * gives a new ElitronCutterDriver the active port, the current job settings and the auto-cut flag.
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

@LanguageResourceKey("cutters/icut")
public class ElitronCutter extends AbstractCutter {

    /**
      * Constructor for a new cutter.
      *
      * @param store A folder
      * @param type  The type of cutter.
      */
    public ElitronCutter(String description, File store, ICutterType type) {
        this.proxyManager = new VisualProxyManager();
        this.description = description;
        this.store = store;
        this.cutterType = type;
        // getSupportedPortTypes is called here, so the port manager is given the Folder and TCP/IP
        // types.
        portManager = new PortManager(this, getSupportedPortTypes());
        cutterSettingManager = new CutterSettingManager(this);
        jobSettingManager = new CutJobSettingManager(this);
        layerSettingManager = new CutLayerSettingManager(this);

        String myStore = OnyxApp.getProperty("onyx_home_dir") + File.separator
            + "cutter" + File.separator
            + cutterType.getPShopID();

    }

    /* (non-Javadoc)
      * @see onyx.core.cutter.AbstractCutter#getSupportedPortTypes()
      */
    @Override
    public Collection<PortType> getSupportedPortTypes() {
        // Builds a new list on every call, so a caller can change it without affecting later
        // calls; the order is Folder, then TCP/IP.
        List<PortType> supportedTypes = new LinkedList<PortType>();

        supportedTypes.add(PortType.Folder);
        supportedTypes.add(PortType.TCPIP);

        return supportedTypes;
    }

    public ICutterSetting createCutterSetting() {

        return new ElitronCutterSetting();
    }

    public ICutterSetting createCutJobSetting() {
        return new ElitronCutJobSetting();
    }

    public ICutterSetting createCutLayerSetting() {
        return new ElitronCutLayerSetting();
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
     * Makes a new driver on each call, using the port manager's active port and auto-cut state at
     * that moment.
     */
    public ICutterDriver createDriver() {
        return new ElitronCutterDriver(portManager.getActivePort(),getCutJobSettings(),portManager.isAutoCutEnabled());
    }

    protected static String getString(String key) {
        // Looks the key up through the shared ResourceProvider instance, keyed on this class.
        return ResourceProvider.Factory.getInstance().getString(ElitronCutter.class, key);
    }
}
