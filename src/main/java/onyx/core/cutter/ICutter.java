package onyx.core.cutter;

import java.io.File;
import java.util.Collection;

import onyx.core.comm.PortManager;
import onyx.core.comm.PortType;
import onyx.core.cutfile.CutAlignmentMethod;
import onyx.core.cutfile.CutRotation;
import javax.swing.JComponent;

import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

/**
 * Represents a single cutter model.
 * 
 */
public interface ICutter extends IVisualProxyProvider {
    /**
     * Provides a UI for setting up Cutter configurations.
     */
    public final static UIProperty CONFIGURATION_UI = new UIProperty(
            "onyx.core.cutter.ICutter.CONFIGURATION_UI");

    /**
     * Provides a UI for editing the cutter settings.
     */
    public final static UIProperty CUTTER_SETTINGS_UI = new UIProperty(
            "onyx.core.cutter.ICutter.CUTTER_SETTINGS_UI");

    /**
     * Provides a UI for editing the job settings.
     */
    public final static UIProperty CUT_JOB_SETTINGS_UI = new UIProperty(
            "onyx.core.cutter.ICutter.CUT_JOB_SETTINGS_UI");

    /**
     * Provides a UI for editing the layer settings.
     */
    public final static UIProperty CUT_LAYER_SETTINGS_UI = new UIProperty(
            "onyx.core.cutter.ICutter.CUT_LAYER_SETTINGS_UI");

    /**
     * Provides a port setup UI for this cutter.
     */
    public final static UIProperty PORT_SETUP_UI = new UIProperty(
            "onyx.core.cutter.ICutter.PORT_SETUP_UI");

    /**
     * Provides a device UI for this cutter.
     */
    public final static UIProperty DEVICE_UI = new UIProperty("onyx.core.cutter.ICutter.DEVICE_UI");

    /**
     * Provides an auto forward UI for this cutter.
     */
    public final static UIProperty AUTO_FORWARD_UI = new UIProperty(
            "onyx.core.cutter.ICutter.AUTO_FORWARD_UI");

    /**
     * Provides a roll server UI for this cutter.
     */
    public final static UIProperty ROLL_SERVER_UI = new UIProperty(
            "onyx.core.cutter.ICutter.ROLL_SERVER_UI");

    /**
     * Human-readable model text. The configuration proxy shows it in bold as the cutter's title.
     */
    public String getDescription();

    /**
     * The proxies are Swing components.
     */
    public JComponent createProxy(UIProperty property, UIType type);

    /**
     * Creates a new default cutter settings
     * 
     * @return A new cutter setting with defaulted values.
     */
    public ICutterSetting createCutterSetting();

    /**
     * Creates a new default cut job settings
     * 
     * @return A new cut job setting with defaulted values.
     */
    public ICutterSetting createCutJobSetting();

    /**
     * Creates a new default cut layer settings
     * 
     * @return A new cut layer setting with defaulted values.
     */
    public ICutterSetting createCutLayerSetting();

    public Collection<ICutterSetting> getCutJobSettings();

    public Collection<ICutterSetting> getCutLayerSettings(); 

    /**
     * Each of these returns the setting of its kind that is currently marked as default.
     */
    public ICutterSetting getDefaultCutterSetting();

    public ICutterSetting getDefaultCutJobSetting();

    public ICutterSetting getDefaultCutLayerSetting();

    /**
     * Gives a driver that sends cut data for this cutter to the device.
     */
    public ICutterDriver createDriver();

    /**
     * Gets the current cutter settings for this cutter and driver.
     * 
     * @return this cutter's current cutter settings.
     */
    public ICutterSetting getCutterSetting();

    /**
     * Gets the cut job setting with the name provided.
     * 
     * @param name
     *            The name of the cut job setting to be retrieved.
     * @return The cut job setting with that name.
     */
    public ICutterSetting getCutJobSetting(String name);

    /**
     * Gets the cut layer setting with the name provided.
     * 
     * @param name
     *            The name of the cut layer setting to be retrieved.
     * @return The cut layer setting with that name.
     */
    public ICutterSetting getCutLayerSetting(String name);

    public ICutterType getCutterType();

    /**
     * Folder that holds the cutter-setting data file. CutterSettingManager writes "Cutter Setting
     * Manager.xml" into it.
     */
    public File getCutterSettingsRoot();

    public File getCutJobSettingsRoot();

    public File getCutLayerSettingsRoot();

    public CutterSettingManager getCutterSettingManager();

    public CutJobSettingManager getCutJobSettingManager();

    public CutLayerSettingManager getCutLayerSettingManager();

    public PortManager getPortManager();

    public Collection<PortType> getSupportedPortTypes();

    public Collection<CutAlignmentMethod> getSupportedAlignmentTypes();

    public Collection<CutRotation> getSupportedCutRotation();

    /**
     * Reports whether auto-cut is on. disableAutoCut turns it off for this instance only.
     */
    public boolean isAutoCutEnabled();

    /**
     * Disables Auto-cut for the cutter instance.
     */
    public void disableAutoCut();

    public boolean isRollServerEnabled();

    /**
     * The dirty flag marks that the instance filter changed and must be reapplied. The setter
     * clears or sets it.
     */
    public boolean isInstanceFilterDirty();

    public void setInstanceFilterDirty(boolean dirty);

    public boolean getFilterByInstanceEnabled();

    public String getActiveInstance();

    /**
     * Indicates if this cutter supports multi-layer.
     * 
     * @return true if this cutter supports multi-layer or false if it does not.
     */
    public boolean supportsLayers();

    /**
     * Indicates if this cutter supports job options.
     * 
     * @return true if this cutter supports job options or false if it does not.
     */
    public boolean supportsJobOptions();

    /**
     * Indicates if this cutter supports the Roll Server.
     * 
     * @return true if this cutter supports roll server or false if it does not.
     */
    public boolean supportsRollServer();

}
