/*
 * Describes one Roland CAMM-1 cutter. The constructor builds its proxy manager, a port manager
 * limited to the supported port types, and managers for cutter, job and layer settings. The create
 * methods supply the Roland setting classes those managers hold. createDriver gathers the active
 * port and the current settings into a CAMM1CutterDriver. The remaining methods report which
 * ports, alignment methods and rotations the device accepts.
 */
package onyx.cutters.roland.camm1;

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
import onyx.cutters.roland.RolandCutJobSetting;
import onyx.cutters.roland.RolandCutLayerSetting;
import onyx.cutters.roland.RolandCutterSetting;
import onyx.cutters.roland.RolandManualCutterSetting;
import onyx.framework.ui.VisualProxyManager;

public class CAMM1Cutter extends AbstractCutter {

    public CAMM1Cutter(String description, File store, ICutterType cutterType) {
        proxyManager = new VisualProxyManager();
        this.description = description;
        this.store = store;
        this.cutterType = cutterType;
        // getSupportedPortTypes builds its list from constants alone and reads no fields, so it
        // can run here before the setting managers below are assigned.
        this.portManager = new PortManager(this, getSupportedPortTypes());

        cutterSettingManager = new CutterSettingManager(this);
        jobSettingManager = new CutJobSettingManager(this);
        layerSettingManager = new CutLayerSettingManager(this);
    }

    @Override
    public ICutterSetting createCutterSetting() {
        return new RolandCutterSetting();
    }

    @Override
    public ICutterSetting createCutJobSetting() {
        return new RolandCutJobSetting();
    }

    @Override
    public ICutterSetting createCutLayerSetting() {
        return new RolandCutLayerSetting();
    }

    @Override
    public ICutterSetting getCutterSetting() {
        return cutterSettingManager.getCutterSettings();
    }

    @Override
    public Collection<ICutterSetting> getCutJobSettings() {
        // Each call puts a new RolandManualCutterSetting first, followed by the stored job
        // settings, so the list is never empty and the manual entry is a fresh object every time.
        final LinkedList<ICutterSetting> list = new LinkedList<ICutterSetting>();
        list.add(new RolandManualCutterSetting());
        list.addAll(jobSettingManager.getCutJobSettings());
        return list;
    }

    @Override
    public Collection<ICutterSetting> getCutLayerSettings() {
        final LinkedList<ICutterSetting> list = new LinkedList<ICutterSetting>();
        // Same layout as the job list: a fresh manual entry first, then the stored layer settings.
        list.add(new RolandManualCutterSetting());
        list.addAll(layerSettingManager.getCutLayerSettings());
        return list;        
    }

    @Override
    public ICutterDriver createDriver() {
        // The driver receives the settings as they are now; the 3 becomes the mark count in the
        // PJL CROPMARK line that open writes when alignment is used.
        return new CAMM1CutterDriver(this.portManager.getActivePort(), this.getCutterSetting(), this.getCutJobSettings(), this.getCutLayerSettings(), 3);
    }

    @Override
    public Collection<PortType> getSupportedPortTypes() {
        final LinkedList<PortType> list = new LinkedList<PortType>();
        list.add(PortType.RS232);
        list.add(PortType.TCPIP);
        list.add(PortType.USB);
        list.add(PortType.FILE);
        return list;
    }

    @Override
    public Collection<CutAlignmentMethod> getSupportedAlignmentTypes() {
        final LinkedList<CutAlignmentMethod> list = new LinkedList<CutAlignmentMethod>();
        list.add(CutAlignmentMethod.AUTOMATIC);
        list.add(CutAlignmentMethod.NONE);
        return list;
    }

    @Override
    public Collection<CutRotation> getSupportedCutRotation() {
        final LinkedList<CutRotation> list = new LinkedList<CutRotation>();
        list.add(CutRotation.ROTATE_0);
        list.add(CutRotation.ROTATE_90);
        list.add(CutRotation.ROTATE_180);
        list.add(CutRotation.ROTATE_270);
        return list;      
    }
}
