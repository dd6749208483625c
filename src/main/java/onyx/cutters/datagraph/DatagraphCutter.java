/*
 * Defines the Datagraph cutter for the framework. It lists the ports, alignment methods and
 * rotation it supports, and it creates cutter, job and layer settings that each carry a freshly
 * built velocity and force list. The three setting managers store and return the settings. The
 * driver is bound to whichever port is active when it is created, together with a default job
 * setting.
 */
package onyx.cutters.datagraph;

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
import onyx.cutters.languages.hpgl2.HPGLSetting;
import onyx.cutters.languages.hpgl2.HPGLSettingFactory;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.VisualProxyManager;

/**
 * Cutter for the Allen Datagraph, which speaks HPGL with velocity and force settings and reads
 * its registration marks itself.
 */
@LanguageResourceKey("cutters/datagraph")
public class DatagraphCutter extends AbstractCutter {

    public DatagraphCutter(String description, File store, ICutterType cutterType) {
        this.description = description;
        this.store = store;
        this.proxyManager = new VisualProxyManager();
        this.cutterType = cutterType;
        cutterSettingManager = new CutterSettingManager(this);
        jobSettingManager = new CutJobSettingManager(this);
        layerSettingManager = new CutLayerSettingManager(this);
        // Last, because the port manager asks this cutter for its port types.
        portManager = new PortManager(this, getSupportedPortTypes());
    }

    /**
     * Each call returns a new list in the order RS232, LPT, USB, TCP/IP, file, which the port
     * manager receives at construction.
     */
    public Collection<PortType> getSupportedPortTypes() {
        LinkedList<PortType> supportedTypes = new LinkedList<PortType>();
        supportedTypes.add(PortType.RS232);
        supportedTypes.add(PortType.LPT);
        supportedTypes.add(PortType.USB);
        supportedTypes.add(PortType.TCPIP);
        supportedTypes.add(PortType.FILE);
        return supportedTypes;
    }

    /** Velocity (cm/s) and force (grams) as the HPGL VS and FS commands. */
    private static LinkedList<HPGLSetting> createSettings() {
        // Each call builds new HPGLSetting objects, so the cutter, job and layer settings created
        // from it do not share setting instances.
        LinkedList<HPGLSetting> settings = new LinkedList<HPGLSetting>();
        settings.add(HPGLSettingFactory.VELOCITY(1, 80, 40, true));
        settings.add(HPGLSettingFactory.FORCE(1, 400, 100, 5, true));
        return settings;
    }

    public ICutterSetting createCutterSetting() {
        return new DatagraphCutterSetting(createSettings());
    }

    public ICutterSetting createCutJobSetting() {
        return new DatagraphCutJobSetting(createSettings());
    }

    /** The driver sends no per-layer commands; layers keep the job setting's form. */
    public ICutterSetting createCutLayerSetting() {
        return new DatagraphCutJobSetting(createSettings());
    }

    public ICutterSetting getCutterSetting() {
        return cutterSettingManager.getCutterSettings();
    }

    public Collection<ICutterSetting> getCutJobSettings() {
        // Copies the manager's collection into a new list, so a caller can change the result
        // without touching the stored job settings.
        LinkedList<ICutterSetting> settings = new LinkedList<ICutterSetting>();
        settings.addAll(jobSettingManager.getCutJobSettings());
        return settings;
    }

    public Collection<ICutterSetting> getCutLayerSettings() {
        LinkedList<ICutterSetting> settings = new LinkedList<ICutterSetting>();
        settings.addAll(layerSettingManager.getCutLayerSettings());
        return settings;
    }

    /** The driver starts with the default job setting; the cut service loads the chosen one. */
    public ICutterDriver createDriver() {
        // The active port is looked up at the moment of this call.
        return new DatagraphCutterDriver(portManager.getActivePort(), createCutJobSetting());
    }

    protected static String getString(String key) {
        return ResourceProvider.Factory.getInstance().getString(DatagraphCutter.class, key);
    }

    /**
     * Offers automatic alignment or none; no other alignment method is listed.
     */
    public Collection<CutAlignmentMethod> getSupportedAlignmentTypes() {
        LinkedList<CutAlignmentMethod> methods = new LinkedList<CutAlignmentMethod>();
        methods.add(CutAlignmentMethod.AUTOMATIC);
        methods.add(CutAlignmentMethod.NONE);
        return methods;
    }

    /**
     * Only unrotated cutting is offered.
     */
    public Collection<CutRotation> getSupportedCutRotation() {
        LinkedList<CutRotation> rotations = new LinkedList<CutRotation>();
        rotations.add(CutRotation.ROTATE_0);
        return rotations;
    }
}
