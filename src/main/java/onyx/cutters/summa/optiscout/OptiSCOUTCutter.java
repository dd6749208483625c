/*
 * Defines the OptiSCOUT cutter. It creates its port manager and its three setting managers, each
 * given this cutter, and acts as a factory for the OptiSCOUT cutter, job and layer settings.
 * createDriver builds a driver from the active port and the current settings. The cutter offers
 * only the Folder port type, automatic alignment, and rotations of 0 and 180 degrees.
 */
package onyx.cutters.summa.optiscout;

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

public class OptiSCOUTCutter extends AbstractCutter
{
    /**
     * The description, store and type fields are assigned before the managers are created, so any
     * manager that reads them from this cutter during construction finds them set.
     */
    public OptiSCOUTCutter(String description, File store, ICutterType cutterType)
    {
        super();

        proxyManager = new VisualProxyManager();

        this.description = description;
        this.store = store;
        this.cutterType = cutterType;

        portManager = new PortManager(this, getSupportedPortTypes());
        cutterSettingManager = new CutterSettingManager(this);
        jobSettingManager = new CutJobSettingManager(this);
        layerSettingManager = new CutLayerSettingManager(this);
    }

    public ICutterSetting createCutterSetting()
    {
        return new OptiSCOUTCutterSetting();
    }

    public ICutterSetting createCutJobSetting()
    {
        return new OptiSCOUTCutJobSetting();
    }

    public ICutterSetting createCutLayerSetting()
    {
        return new OptiSCOUTCutLayerSetting();
    }

    public ICutterSetting getCutterSetting()
    {
        return cutterSettingManager.getCutterSettings();
    }

    /**
     * Each call fills a new LinkedList from the manager, so callers can change the list without
     * changing the manager's collection.
     */
    public Collection<ICutterSetting> getCutJobSettings()
    {
        LinkedList<ICutterSetting> settings = new LinkedList<ICutterSetting>();
        settings.addAll(jobSettingManager.getCutJobSettings());
        return settings;
    }

    public Collection<ICutterSetting> getCutLayerSettings()
    {
        LinkedList<ICutterSetting> settings = new LinkedList<ICutterSetting>();
        settings.addAll(layerSettingManager.getCutLayerSettings());
        return settings;
    }

    /**
     * Passes the active port, the cutter setting, fresh lists of job and layer settings and the
     * auto-cut flag, as they are at the time of the call, to a new driver.
     */
    public ICutterDriver createDriver()
    {
        return new OptiSCOUTCutterDriver(portManager.getActivePort(), getCutterSetting(),
            getCutJobSettings(), getCutLayerSettings(), portManager.isAutoCutEnabled());
    }

    /**
     * Folder is the only port type offered, and the constructor hands this list to the port
     * manager.
     */
    public Collection<PortType> getSupportedPortTypes()
    {
        LinkedList<PortType> types = new LinkedList<PortType>();
        types.add(PortType.Folder);
        return types;
    }

    public Collection<CutAlignmentMethod> getSupportedAlignmentTypes()
    {
        LinkedList<CutAlignmentMethod> types = new LinkedList<CutAlignmentMethod>();
        types.add(CutAlignmentMethod.AUTOMATIC);

        return types;
    }

    /**
     * Only 0 and 180 degree rotations are listed.
     */
    public Collection<CutRotation> getSupportedCutRotation()
    {
        LinkedList<CutRotation> types = new LinkedList<CutRotation>();
        types.add(CutRotation.ROTATE_0);
        types.add(CutRotation.ROTATE_180);

        return types;
    }
}
