package onyx.core.cutter;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.core.comm.PortManager;
import onyx.core.cutfile.CutAlignmentMethod;
import onyx.core.cutfile.CutRotation;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;

/**
 * Cutter plugins should extend this class.
 */
public abstract class AbstractCutter extends CutterPlugin {

    /**
     * The display name of this cutter.
     */
    protected String description;

    /**
     * This directory holds the cutter settings.
     */
    protected File store;

    /**
     * The CutterType of which this Cutter is an instance.
     */
    protected ICutterType cutterType;

    /**
     * The cutter's port manager.
     */
    protected PortManager portManager;

    /** The cutter's setting manager */
    protected CutterSettingManager cutterSettingManager;
    /**
     * The job and layer managers are guarded for null like the cutter setting manager; subclasses
     * decide whether to assign them.
     */
    protected CutJobSettingManager jobSettingManager;
    protected CutLayerSettingManager layerSettingManager;

    /**
     * The visual proxy manager.
     */
    protected VisualProxyManager proxyManager;

    /**
     * Returns the description used for naming instances of this cutter.
     */
    @Override
    public String getDescription () {
        return description;
    }

    /**
     * Returns the CutterType of which this Cutter is an instance.
     *
     * @return The ICutterType of which this Cutter is an instance.
     */
    @Override
    public ICutterType getCutterType () {
        return cutterType;
    }

    /**
     * Subclasses may override to create special types of UI proxies. By default the following UI types are supported:
     *
     *  <ul>
     *  <li>ICutter.CONFIGURATION_UI
     *  <li>ICutter.CUTTER_SETTINGS_UI
     *  <li>ICutter.CUT_JOB_SETTINGS_UI
     *  <li>ICutter.CUT_LAYER_SETTINGS_UI
     *  <li>ICutter.DEVICE_UI
     *  <li>ICutter.PORT_SETUP_UI
     *  <li>ICutter.AUTO_FORWARD_UI
     *  <li>ICutter.ROLL_SERVER_UI
     *  </ul>
     *
     * @param property The Proxy's UIProperty.
     * @param type The Proxy's UIType.
     * @return An UI component proxy.
     * @see ICutter
     */
    @Override
    public JComponent createProxy (UIProperty property, UIType type) {
        // Properties are compared by identity, so only the exact constants declared on ICutter
        // match; any other property falls through to an empty JPanel.
        if (property == ICutter.CONFIGURATION_UI) {
            return proxyManager.addProxy (new CutterConfigurationProxy (this));
        } else if (property == ICutter.CUTTER_SETTINGS_UI) {
            // A null return means the driver does not offer this kind of option, which is distinct
            // from the empty panel given for an unknown property.
            if (supportsDeviceOptions()) {
                return cutterSettingManager.createProxy (CutterSettingManager.MANAGEMENT_UI,
                                                         UIType.UI_NORMAL);
            } else {
                return null;
            }
        } else if (property == ICutter.CUT_JOB_SETTINGS_UI) {
            if (supportsJobOptions()) {
                // The job and layer managers are asked for CutterSettingManager.MANAGEMENT_UI, so
                // they must accept that same property constant.
                return jobSettingManager.createProxy (CutterSettingManager.MANAGEMENT_UI,
                                                         UIType.UI_NORMAL);
            } else {
                return null;
            }
        } else if (property == ICutter.CUT_LAYER_SETTINGS_UI) {
            if (supportsLayerOptions()) {
                return layerSettingManager.createProxy (CutterSettingManager.MANAGEMENT_UI,
                                                        UIType.UI_NORMAL);
            } else {
                return null;
            }
        } else if (property == ICutter.DEVICE_UI) {
             // These four branches use the portManager field directly and do not go through
             // getPortManager, so the field must already be set before these UIs are requested.
             return portManager.createProxy (PortManager.DEVICE_UI,
                                                        UIType.UI_NORMAL);
        } else if (property == ICutter.PORT_SETUP_UI) {
            return portManager.createProxy (PortManager.CONFIGURATION_UI,
                                                        UIType.UI_NORMAL);
        } else if (property == ICutter.AUTO_FORWARD_UI) {
            return portManager.createProxy (PortManager.AUTOFORWARD_UI,
                                                        UIType.UI_NORMAL);
        } else if (property == ICutter.ROLL_SERVER_UI) {
            return portManager.createProxy (PortManager.ROLLSERVER_UI,
                                                        UIType.UI_NORMAL);
        }

        return new JPanel ();
    }
    /**
     * Returns the cutter setting with the given name.
     *
     * @param settingName The name of the setting, or null for the default setting.
     * @return The ICutterSetting, or null if there is no setting manager.
     */
    public ICutterSetting getCutterSetting (String settingName) {
        // default to default setting in manager
        if (settingName == null) {
            // A null name resolves to the default setting; that path also returns null when there
            // is no manager.
            return getDefaultCutterSetting ();
        }
        
        if (cutterSettingManager == null) {
            return null;
        }
        
        return cutterSettingManager.getCutterSetting (settingName);
    }

    /**
     * Same lookup rules as getCutterSetting, applied to the job setting manager.
     */
    @Override
    public ICutterSetting getCutJobSetting (String settingName) {
        // default to default setting in manager
        if (settingName == null) {
            return getDefaultCutJobSetting ();
        }
        
        if (jobSettingManager == null) {
            return null;
        }
        
        return jobSettingManager.getCutJobSetting (settingName);
    }

    /**
     * Same lookup rules as getCutterSetting, applied to the layer setting manager.
     */
    @Override
    public ICutterSetting getCutLayerSetting (String settingName) {
        // default to default setting in manager
        if (settingName == null) {
            return getDefaultCutLayerSetting ();
        }
        
        if (layerSettingManager == null) {
            return null;
        }
        
        return layerSettingManager.getCutLayerSetting (settingName);
    }

    @Override
    public ICutterSetting getDefaultCutterSetting () {
        if (cutterSettingManager == null) {
            return null;
        }
        
        return cutterSettingManager.getDefaultCutterSetting ();
    }

    @Override
    public ICutterSetting getDefaultCutJobSetting () {
        if (jobSettingManager == null) {
            return null;
        }
        
        return jobSettingManager.getDefaultCutJobSetting ();
    }

    @Override
    public ICutterSetting getDefaultCutLayerSetting () {
        if (layerSettingManager == null) {
            return null;
        }
        
        return layerSettingManager.getDefaultCutLayerSetting ();
    }

    /**
     * Helper method which returns directory that stores cutter settings.
     *
     * @return A folder where settings are stored.
     */
    @Override
    public File getCutterSettingsRoot () {
        return store;
    }

    /**
     * Helper method which returns directory that stores cut job settings.
     *
     * @return A folder where settings are stored.
     */
    @Override
    public File getCutJobSettingsRoot () {
        // Cutter, job and layer settings all share the single store directory.
        return store;
    }

    /**
     * Helper method which returns directory that stores cut layer settings.
     *
     * @return A folder where settings are stored.
     */
    @Override
    public File getCutLayerSettingsRoot () {
        return store;
    }

    @Override
    public CutterSettingManager getCutterSettingManager () {
        // Each call builds a new manager and does not return the cached field, so callers should
        // keep the instance they get.
        return new CutterSettingManager (this);
    }

    @Override
    public CutJobSettingManager getCutJobSettingManager () {
        return new CutJobSettingManager (this);
    }
    
    @Override
    public CutLayerSettingManager getCutLayerSettingManager () {
       return new CutLayerSettingManager (this);
    }
    
    @Override
    public PortManager getPortManager () {
        // The port manager is created lazily on first request; other methods in this class read
        // the field without doing so and fall back to defaults while it is still null.
        if (portManager == null) {
            this.portManager = new PortManager (this, getSupportedPortTypes ());
        }
        
        return portManager;
    }


    /**
     * If the AutoForward service is enabled.
     *
     * @return true if it is, false otherwise.
     */
    @Override
    public boolean isAutoCutEnabled () {
        if (null != portManager) {
            return portManager.isAutoCutEnabled ();
        }

        return false;
    }

    /**
     * Disable the autocut feature.
     */
    @Override
    public void disableAutoCut () {
        if (null != portManager) {
            portManager.disableAutoCut ();
        }
    }

    /**
     * Determine if the autoforward prevents sending jobs to other instances of a cutter.
     * @return true if the AutoForward prevents jobs from being sent to other cutters, false
     * if it does not.
     */
    @Override
    public boolean getFilterByInstanceEnabled () {
        if (null != portManager) {
            return portManager.getFilterByInstanceEnabled ();
        }

        return false;
    }

    /**
     * Return the name of the current instance if the filterByInstance option is enabled.
     *
     * @return The name of the current Cutter instance if the filterByInstance
     * option is enabled, or an empty string if it is not.
     */
    @Override
    public String getActiveInstance () {
        if (null != portManager) {
            return portManager.getActiveInstance ();
        }

        // With no port manager, an empty string stands for "no active instance".
        return "";
    }

    /**
     * Determine if the RollServer is enabled.
     * @return true if the RollServer is enabled, false otherwise.
     * @see CutterPlugin
     */
    @Override
    public boolean isRollServerEnabled () {
        if (null != portManager) {
            return portManager.isRollServerEnabled ();
        }

        return false;
    }

    /**
     * Disable the RollServer.
     * @return Always true.
     */
    public boolean disableRollServer () {
        ICutterDriver driver = null;

        // A driver is created only to forward the disable call; the port manager is then disabled
        // independently, so either step runs even if the other is unavailable.
        driver = createDriver ();
        if (null != driver) {
            driver.disableRollServer ();
        }

        if (null != portManager) {
            portManager.disableRollServer ();
        }

        return true;
    }

    /**
     * Determine if the selected instance of the driver has changed.
     * @return true if another instance has been selected, false otherwise.
     */
    @Override
    public boolean isInstanceFilterDirty () {
        if (null != portManager) {
            return portManager.isInstanceFilterDirty ();
        }

        return false;
    }

    /**
     * Set or unset the instance filter flag.
     * @param dirty true if the instance filter is dirty, false otherwise.
     */
    @Override
    public void setInstanceFilterDirty (boolean dirty) {
        if (null != portManager) {
            portManager.setInstanceFilterDirty (dirty);
        }
    }

    /**
     * Return list of supported CutAlignmentMethods.
     *
     * @return A Collection of supported CutAlignmentMethods.
     * @see CutAlignmentMethod
     */
    @Override
    public Collection<CutAlignmentMethod> getSupportedAlignmentTypes () {
        // The base class offers only automatic alignment; subclasses override to add more. A new
        // list is built on each call, so callers may modify it.
        LinkedList<CutAlignmentMethod> alignTypes = new LinkedList<CutAlignmentMethod> ();
        alignTypes.add (CutAlignmentMethod.AUTOMATIC);
        return alignTypes;
    }

    /**
     * Return list of supported CutRotations.
     *
     * @return A Collection of supported CutRotation.
     * @see CutRotation
     */
    @Override
    public Collection<CutRotation> getSupportedCutRotation () {
        LinkedList<CutRotation> cutRotations = new LinkedList<CutRotation> ();
        // Only unrotated cutting is offered by default.
        cutRotations.add (CutRotation.ROTATE_0);
        return cutRotations;
    }

    /**
     * Returns true if cutjobs can be directed to different layers of the cutter.
     *
     * @return true If the cutter supports layers. False is returned by default.
     */
    @Override
    public boolean supportsLayers () {
        boolean supported = false;
        // Every support query builds a fresh driver via createDriver; a null driver means no
        // feature is supported.
        ICutterDriver driver = createDriver ();

        if (null != driver) {
            supported = (driver.driverSupports (ICutterDriver.SupportedFeature.MULTILAYERSETTINGS));
        }

        return supported;
    }

    /**
     * Returns true if the cutter supports layer setting options.
     *
     * @return True if the cutter supports user defined options for cut layers.
     * False is returned by default.
     */
    public boolean supportsLayerOptions () {
        boolean supported = false;
        ICutterDriver driver = createDriver ();

        if (null != driver) {
            supported = (driver.driverSupports (ICutterDriver.SupportedFeature.LAYEROPTIONS));
        }

        return supported;
    }

    /**
     * Returns true if the cutter supports job setting options.
     *
     * @return True if the cutter supports user defined options for cutter jobs.
     * False is returned by default.
     */
    @Override
    public boolean supportsJobOptions () {
        boolean supported = false;
        ICutterDriver driver = createDriver ();

        if (null != driver) {
            supported = (driver.driverSupports (ICutterDriver.SupportedFeature.JOBOPTIONS));
        }

        return supported;
    }

    /**
     * Returns true if the cutter supports device setting options.
     *
     * @return True if the cutter supports user defined options for cutters.
     * False is returned by default.
     */
    public boolean supportsDeviceOptions () {
        boolean supported = false;
        ICutterDriver driver = createDriver ();

        if (null != driver) {
            supported = (driver.driverSupports (ICutterDriver.SupportedFeature.DEVICEOPTIONS));
        }

        return supported;
    }
    
    /**
     * Returns true if the cutter supports the RollServer service.
     * @return true if RollServer is supported, false otherwise.
     */
    @Override
    public boolean supportsRollServer () {
        boolean supported = false;
        ICutterDriver driver = createDriver ();

        if (null != driver) {
            supported = (driver.driverSupports (ICutterDriver.SupportedFeature.ROLLSERVER));
        }

        return supported;
    }
}
