package onyx.cutters.axyz;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;

import onyx.core.comm.PortManager;
import onyx.core.comm.PortType;
import onyx.core.cutter.AbstractCutter;
import onyx.core.cutter.CutJobSettingManager;
import onyx.core.cutter.CutLayerSettingManager;
import onyx.core.cutter.ManualCutterSetting;
import onyx.core.cutter.CutterSettingManager;
import onyx.core.cutter.ICutterDriver;
import onyx.core.cutter.ICutterSetting;
import onyx.core.cutter.ICutterType;
import onyx.cutters.languages.hpgl2.HPGLSetting;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.VisualProxyManager;

/**
 * Cutter definition for the AXYZ, providing its settings, supported ports and
 * driver.
 */
@LanguageResourceKey("cutters/axyz")
public class AXYZCutter extends AbstractCutter {

    /**
     * 
     * @param description
     *            The user-defined name of the cutter
     * @param filePath
     *            The store file of the cutter
     * @param cutterType
     *            The type of the cutter, in this case its a AXYZ
     */
    public AXYZCutter(String description, File filePath, ICutterType cutterType) {
        // Managers are created after the fields they may read, and the port manager is created
        // last, using getSupportedPortTypes.
        this.description = description;
        this.store = filePath;

        proxyManager = new VisualProxyManager();
        this.cutterType = cutterType;
        cutterSettingManager = new CutterSettingManager(this);
        jobSettingManager = new CutJobSettingManager(this);
        layerSettingManager = new CutLayerSettingManager(this);
        portManager = new PortManager(this, getSupportedPortTypes());
    }

    /**
     * Specifies what ports this cutter supports. In the case of the AXYZ, folder
     * ports are used
     * 
     * @return Collection of ports supported by the AXYZ cutter
     */
    public Collection<PortType> getSupportedPortTypes() {
        // A fresh list is returned on each call, so callers may change it without affecting the
        // cutter.
        Collection<PortType> portTypes = new LinkedList<PortType>();
        portTypes.add(PortType.Folder);
        return portTypes;
    }

    /**
     * Instantiates the appropriate cutter settings
     * 
     * @return The new AXYZ cutter setting
     */
    public ICutterSetting createCutterSetting() {
        LinkedList<HPGLSetting> cutterSettings = new LinkedList<HPGLSetting>();
        // Cutter and job settings are each given their own new force and velocity objects, so
        // editing one does not change the other.
        cutterSettings.add(new AXYZForceSetting(1, 30, 20, 1));
        cutterSettings.add(new AXYZVelocitySetting(1, 60, 30, 1));

        return new AXYZCutterSetting(cutterSettings);
    }

    /**
     * Instantiates the appropriate cut job settings
     * 
     * @return The new AXYZ cutter cut job setting
     */
    public ICutterSetting createCutJobSetting() {
        LinkedList<HPGLSetting> cutJobSettings = new LinkedList<HPGLSetting>();
        cutJobSettings.add(new AXYZForceSetting(1, 30, 20, 1));
        cutJobSettings.add(new AXYZVelocitySetting(1, 60, 30, 1));

        return new AXYZCutJobSetting(cutJobSettings);
    }

    /**
     * Instantiates the appropriate layer settings
     * 
     * @return The new AXYZ cutter layer setting
     */
    public ICutterSetting createCutLayerSetting() {
        return new AXYZCutLayerSetting();
    }

    /**
     * Gets the current cutter setting from the cutter setting manager
     * 
     * @return The current cutter setting
     */
    public ICutterSetting getCutterSetting() {
        return cutterSettingManager.getCutterSettings();
    }

    /**
     * Returns all of the current cut job setting in a collection
     * 
     * @return A collection of cut job settings
     */
    public Collection<ICutterSetting> getCutJobSettings() {
        Collection<ICutterSetting> settings = new LinkedList<ICutterSetting>();
        // A new ManualCutterSetting is placed first on every call, ahead of the stored job
        // settings.
        settings.add(new ManualCutterSetting());
        settings.addAll(jobSettingManager.getCutJobSettings());
        return settings;
    }

    /**
     * Returns the current layer settings in a collection
     * 
     * @return A collection of all of the AXYZ layer settings
     */
    public Collection<ICutterSetting> getCutLayerSettings() {
        Collection<ICutterSetting> settings = new LinkedList<ICutterSetting>();
        // As with job settings, a new ManualCutterSetting leads the list each time.
        settings.add(new ManualCutterSetting());
        settings.addAll(layerSettingManager.getCutLayerSettings());
        return settings;
    }

    /**
     * Instantiates the AXYZ driver
     * 
     * @return The new AXYZCutterDriver
     */
    public ICutterDriver createDriver() {
        // The driver takes a snapshot of the active port, settings and auto-cut flag at creation;
        // later changes need a new driver.
        return new AXYZCutterDriver(portManager.getActivePort(),
                getCutterSetting(), getCutJobSettings(), getCutLayerSettings(),
                portManager.isAutoCutEnabled());
    }
    protected static String getString(String key) {
        return ResourceProvider.Factory.getInstance().getString(AXYZCutter.class,
                key);
    }

}
