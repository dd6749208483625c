/*
 * Describes the Summa F cutter to the framework: the constructor wires its proxy manager, port
 * manager and three setting managers to this instance, and the factory methods return Summa F
 * setting objects for the cutter, job and layer levels. createDriver gathers the active port, the
 * cutter setting, the job and layer setting lists and the auto-cut flag into a new driver. Each
 * supported-type method builds and returns a new list of what this cutter allows.
 */
package onyx.cutters.summa.summa_f;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;

import onyx.core.comm.PortManager;
import onyx.core.comm.PortType;
import onyx.core.cutfile.CutAlignmentMethod;
import onyx.core.cutfile.CutRotation;
import onyx.core.cutter.AbstractCutter;
import onyx.core.cutter.CutJobSettingManager;
import onyx.core.cutter.CutLayerSettingManager;
import onyx.core.cutter.CutterSettingManager;
import onyx.core.cutter.ICutterDriver;
import onyx.core.cutter.ICutterSetting;
import onyx.core.cutter.ICutterType;
import onyx.framework.ui.VisualProxyManager;

public class SummaFCutter extends AbstractCutter {

    public SummaFCutter(String name, File directory, ICutterType type) {
        // The proxy manager is created first, before the other managers that are handed this
        // instance.
        proxyManager = new VisualProxyManager();

        description = name;
        store = directory;
        cutterType = type;

        // The port manager is built from getSupportedPortTypes, so it receives only the Folder
        // type.
        portManager = new PortManager(this, getSupportedPortTypes());

        cutterSettingManager = new CutterSettingManager(this);
        jobSettingManager = new CutJobSettingManager(this);
        layerSettingManager = new CutLayerSettingManager(this);
    }

    @Override
    public ICutterSetting createCutterSetting() {
        return new SummaFCutterSetting();
    }

    @Override
    public ICutterSetting createCutJobSetting() {
        return new SummaFCutJobSetting();
    }

    @Override
    public ICutterSetting createCutLayerSetting() {
        return new SummaFCutLayerSetting();
    }

    @Override
    public ICutterSetting getCutterSetting() {
        return cutterSettingManager.getCutterSettings();
    }

    @Override
    public Collection<ICutterSetting> getCutJobSettings() {
        // Copies the manager's settings into a new list, so callers that change the returned
        // collection do not change the manager's own.
        LinkedList<ICutterSetting> settings = new LinkedList<ICutterSetting>();
        settings.addAll(jobSettingManager.getCutJobSettings());
        return settings;
    }

    @Override
    public Collection<ICutterSetting> getCutLayerSettings() {
        LinkedList<ICutterSetting> settings = new LinkedList<ICutterSetting>();
        settings.addAll(layerSettingManager.getCutLayerSettings());
        return settings;
    }

    @Override
    public ICutterDriver createDriver() {
        // The setting lists are built at call time, so the driver receives the settings as they
        // stand when it is created.
        return new SummaFCutterDriver(portManager.getActivePort(), getCutterSetting(), getCutJobSettings(), getCutLayerSettings(), portManager.isAutoCutEnabled());
    }

    @Override
    public Collection<PortType> getSupportedPortTypes() {
        LinkedList<PortType> ports = new LinkedList<PortType>();
        ports.add(PortType.Folder);

        return ports;
    }

    @Override
    public Collection<CutAlignmentMethod> getSupportedAlignmentTypes() {
        LinkedList<CutAlignmentMethod> methods = new LinkedList<CutAlignmentMethod>();
        methods.add(CutAlignmentMethod.AUTOMATIC);

        return methods;
    }

    @Override
    public Collection<CutRotation> getSupportedCutRotation() {
        // Only no rotation and a half turn are offered.
        LinkedList<CutRotation> rotations = new LinkedList<CutRotation>();
        rotations.add(CutRotation.ROTATE_0);
        rotations.add(CutRotation.ROTATE_180);

        return rotations;
    }
}
