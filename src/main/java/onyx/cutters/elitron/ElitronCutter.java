/*
 * Represents one configured Elitron cutter. It wires up the managers for its port and for its
 * device, job and layer settings, and it creates the Elitron setting objects and the driver. The
 * setting classes call its getString for their labels. createDriver hands the current port and
 * settings to a new ElitronCutterDriver, which produces the XML output.
 */
package onyx.cutters.elitron;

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
public class ElitronCutter extends AbstractCutter {

    /**
     * cutterType has to be assigned before the path below calls getPShopID on it, and portManager
     * is given the list returned by getSupportedPortTypes.
     */
    public ElitronCutter(String description, File directory, ICutterType cutterType) {
        proxyManager = new VisualProxyManager();
        this.description = description;
        this.store = directory;
        this.cutterType = cutterType;
        portManager = new PortManager(this, getSupportedPortTypes());
        cutterSettingManager = new CutterSettingManager(this);
        jobSettingManager = new CutJobSettingManager(this);
        layerSettingManager = new CutLayerSettingManager(this);
        StringBuilder configDir = new StringBuilder(OnyxApp.getProperty("onyx_home_dir"));
        configDir.append(File.separator).append("cutter").append(File.separator).append(this.cutterType.getPShopID());

    }

    /**
     * Returns a new list on each call, in the order FILE, Folder, TCPIP.
     */
    public Collection<PortType> getSupportedPortTypes() {
        LinkedList<PortType> supportedPorts = new LinkedList<PortType>();
        supportedPorts.add(PortType.FILE);
        supportedPorts.add(PortType.Folder);
        supportedPorts.add(PortType.TCPIP);
        return supportedPorts;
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

    /**
     * Copies the manager's layer settings into a new list, so a caller can change the returned
     * list without changing the manager's collection.
     */
    public Collection<ICutterSetting> getCutLayerSettings() {
        LinkedList<ICutterSetting> layerSettings = new LinkedList<ICutterSetting>();
        layerSettings.addAll(layerSettingManager.getCutLayerSettings());
        return layerSettings;
    }

    /**
     * Makes a new driver on each call, given the port active at that moment, the device, job and
     * layer settings, and the auto-cut flag.
     */
    public ICutterDriver createDriver() {
        return new ElitronCutterDriver(portManager.getActivePort(), getCutterSetting(),getCutJobSettings(),getCutLayerSettings(), portManager.isAutoCutEnabled());
    }

    /**
     * Looks up key in the resources registered for this class, whose resource key is named by the
     * annotation on the class.
     */
    protected static String getString(String key) {
        return ResourceProvider.Factory.getInstance().getString(
                ElitronCutter.class,key);
    }
}
