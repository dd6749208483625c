package onyx.cutters.colex;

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
import onyx.framework.ui.VisualProxyManager;

/**
 * Cutter definition for the Colex SharpCut. It wires up the port and setting managers and creates
 * settings and drivers; the job setting chooses whether the job goes out as OXF or as XML.
 */
@LanguageResourceKey("cutters/colex")
public class ColexCutter extends AbstractCutter {

    /** The file formats the Colex driver writes. */
    public enum OutputFormat {
        OXF, XML;
    }

    public ColexCutter(String description, File directory, ICutterType cutterType) {
        // The proxy manager is created before any other manager, because each of them is given
        // this cutter.
        proxyManager = new VisualProxyManager();
        this.description = description;
        this.store = directory;
        this.cutterType = cutterType;
        // Runs after cutterType is set, and allows only the port types listed by
        // getSupportedPortTypes.
        portManager = new PortManager(this, getSupportedPortTypes());
        cutterSettingManager = new CutterSettingManager(this);
        jobSettingManager = new CutJobSettingManager(this);
        layerSettingManager = new CutLayerSettingManager(this);
    }

    /**
     * Returns a new list on each call, so callers may change it.
     */
    public Collection<PortType> getSupportedPortTypes() {
        LinkedList<PortType> supportedPorts = new LinkedList<PortType>();
        supportedPorts.add(PortType.FILE);
        supportedPorts.add(PortType.Folder);
        supportedPorts.add(PortType.TCPIP);
        return supportedPorts;
    }

    /**
     * Each call returns a new setting, so no two callers share one.
     */
    public ICutterSetting createCutterSetting() {
        return new ColexCutterSetting();
    }

    public ICutterSetting createCutJobSetting() {
        return new ColexCutJobSetting();
    }
    public ICutterSetting createCutLayerSetting() {
        return new ColexCutLayerSetting();
    }

    public ICutterSetting getCutterSetting() {
        return cutterSettingManager.getCutterSettings();
    }
    /**
     * The manager's collection is passed on without copying it here, unlike getCutLayerSettings.
     */
    public Collection<ICutterSetting> getCutJobSettings() {
        return jobSettingManager.getCutJobSettings();
    }

    /**
     * Copies the layer settings into a new list, so the driver's list does not change when the
     * manager's list does.
     */
    public Collection<ICutterSetting> getCutLayerSettings() {
        LinkedList<ICutterSetting> layerSettings = new LinkedList<ICutterSetting>();
        layerSettings.addAll(layerSettingManager.getCutLayerSettings());
        return layerSettings;
    }

    /**
     * Gives the driver the current active port and the layer settings; a cutter type that is not
     * a flatbed is roll fed.
     */
    public ICutterDriver createDriver() {
        // The port is read once, when the driver is created. Each driver gets its own copy of the
        // layer list.
        return new ColexCutterDriver(portManager.getActivePort(), getCutLayerSettings(), !cutterType.isFlatbed());
    }

    /**
     * Looks up a localized string for this cutter by key.
     */
    protected static String getString(String key) {
        // The lookup is keyed by ColexCutter.class, so keys resolve against this cutter's
        // resources only.
        return ResourceProvider.Factory.getInstance().getString(
                ColexCutter.class,key);
    }
}
