/*
 * Describes a cutter model: it sets up its proxy manager, a port manager over four port types, and
 * managers for cutter, job and layer settings. The three factory methods create settings with
 * speed 100, force 60 and acceleration 2.4, then narrow speed to 1 to 100 and force to 20 to 450.
 * createDriver hands the active port, all three setting groups and the auto-cut flag to a new
 * ValueCutCutterDriver.
 */
package onyx.cutters.mutohscpro;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;

import onyx.core.comm.PortManager;
import onyx.core.comm.PortType;
import onyx.core.cutfile.CutAlignmentMethod;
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

@LanguageResourceKey("cutters/mutoh/sc")
public class ValueCutCutter extends AbstractCutter {

    public ValueCutCutter(String _description, File _store, ICutterType type) {
        proxyManager = new VisualProxyManager();

        description = _description;
        cutterType = type;
        store = _store;

        // getSupportedPortTypes reads no instance fields, so it can be called here before the
        // setting managers are assigned.
        portManager = new PortManager(this, getSupportedPortTypes());
        cutterSettingManager = new CutterSettingManager(this);
        jobSettingManager = new CutJobSettingManager(this);
        layerSettingManager = new CutLayerSettingManager(this);
    }

    public ICutterSetting createCutterSetting() {
        // The starting speed of 100 sits exactly at the new maximum; force 60 lies inside 20 to
        // 450.
        ICutterSetting setting = new ValueCutCutterSetting(100, 60, 2.4d);
        ((ValueCutCutterSetting) setting).setSpeedConstraints(1, 100, 1);
        ((ValueCutCutterSetting) setting).setForceConstraints(20, 450, 1);
        return setting;
    }

    public ICutterSetting createCutJobSetting() {
        ICutterSetting setting = new ValueCutCutJobSetting(100, 60, 2.4d);
        ((ValueCutCutJobSetting) setting).setSpeedConstraints(1, 100, 1);
        ((ValueCutCutJobSetting) setting).setForceConstraints(20, 450, 1);
        return setting;
    }

    /**
     * For the layer setting, acceleration 2.4 stays inside its 0.15 to 4.2 default range and
     * offset starts at 0.25.
     */
    public ICutterSetting createCutLayerSetting() {
        ICutterSetting setting = new ValueCutCutLayerSetting(100, 60, 2.4d);
        ((ValueCutCutLayerSetting) setting).setSpeedConstraints(1, 100, 1);
        ((ValueCutCutLayerSetting) setting).setForceConstraints(20, 450, 1);
        return setting;
    }

    public Collection<PortType> getSupportedPortTypes() {
        LinkedList<PortType> types = new LinkedList<PortType>();
        types.add(PortType.FILE);
        types.add(PortType.Folder);
        types.add(PortType.TCPIP);
        types.add(PortType.MUTOHUSB);
        return types;
    }

    public ICutterSetting getCutterSetting() {
        return cutterSettingManager.getCutterSettings();
    }

    public Collection<ICutterSetting> getCutJobSettings() {
        LinkedList<ICutterSetting> cjObjects = new LinkedList<ICutterSetting>();
        // Copies into a new list, so a caller can change the returned collection without touching
        // the manager's list.
        cjObjects.addAll(jobSettingManager.getCutJobSettings());
        return cjObjects;
    }

    public Collection<ICutterSetting> getCutLayerSettings() {
        LinkedList<ICutterSetting> cls = new LinkedList<ICutterSetting>();
        cls.addAll(layerSettingManager.getCutLayerSettings());
        return cls;
    }

    public ICutterDriver createDriver() {
        // Reads the port, settings and auto-cut flag when called, so a driver sees the settings as
        // they were at creation time.
        return new ValueCutCutterDriver(portManager.getActivePort(), getCutterSetting(), getCutJobSettings(), getCutLayerSettings(), portManager.isAutoCutEnabled());
    }

    protected static String getString(String _key) {
        // Resolves keys against SCPROCutter's resources, the same source ValueCutCutLayerSetting
        // uses for its labels.
        return ResourceProvider.Factory.getInstance().getString(SCPROCutter.class, _key);
    }

    /**
     * Only automatic alignment or none is offered.
     */
    public Collection<CutAlignmentMethod> getSupportedAlignmentTypes() {
        LinkedList<CutAlignmentMethod> types = new LinkedList<CutAlignmentMethod>();
        types.add(CutAlignmentMethod.AUTOMATIC);
        types.add(CutAlignmentMethod.NONE);
        return types;
    }
}
