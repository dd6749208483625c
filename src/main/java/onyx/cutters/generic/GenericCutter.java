/*
 * Generic cutter that wires its port, proxy and setting managers together and hands out settings
 * and drivers. The constructor stores the description, store file and cutter type, builds the port
 * manager from the supported port list, then creates the proxy and setting managers. The factory
 * methods pass that one port manager to each new setting, and the list getters return fresh copies
 * of the managers' collections.
 */
package onyx.cutters.generic;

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

@LanguageResourceKey("cutters/generic")
public class GenericCutter extends AbstractCutter 
{        
    public GenericCutter(String desc, File store, ICutterType cutterType)
    {
        description = desc;
        this.store = store;
        this.cutterType = cutterType;
        
        //initialize port manager
        portManager = new PortManager(this, getSupportedPortTypes());   
                
        //initialize proxy manager
        proxyManager = new VisualProxyManager();
        //initialize setting managers
        cutterSettingManager = new CutterSettingManager(this);
        // The setting managers are built after the port manager, so settings made through the
        // factory methods share a port manager that already exists.
        jobSettingManager = new CutJobSettingManager(this);
        layerSettingManager = new CutLayerSettingManager(this);        
    }    
    
    /**
     * Returns a new list on each call, with five port types in a fixed order, so callers may
     * change it freely.
     */
    public Collection<PortType> getSupportedPortTypes()
    {
        LinkedList<PortType> ports = new LinkedList<PortType>();
        
        ports.add(PortType.USB);
        ports.add(PortType.RS232);
        ports.add(PortType.LPT);
        ports.add(PortType.TCPIP);
        ports.add(PortType.FILE);
        
        return ports;
    }
    
    public ICutterSetting createCutterSetting()
    {
        return new GenericCutterSetting(portManager);
    }
    
    public ICutterSetting createCutJobSetting()
    {
        return new GenericCutJobSetting(portManager);        
    }
    
    public ICutterSetting createCutLayerSetting()
    {
        return new GenericCutLayerSetting(portManager);
    }
    
    public ICutterSetting getCutterSetting()
    {
        return cutterSettingManager.getCutterSettings();        
    }
    
    public Collection<ICutterSetting> getCutJobSettings()
    {
        // Copies into a new list so callers can change the result without altering the manager's
        // own collection.
        LinkedList<ICutterSetting> settings = new LinkedList<ICutterSetting>();
        
        settings.addAll(jobSettingManager.getCutJobSettings());
        
        return settings;
    }
    
    public Collection<ICutterSetting> getCutLayerSettings()
    {
        // Copies the same way as getCutJobSettings.
        LinkedList<ICutterSetting> settings = new LinkedList<ICutterSetting>();
        
        settings.addAll(layerSettingManager.getCutLayerSettings());
        
        return settings;
    }
    
    public ICutterDriver createDriver()
    {
        // The driver is given the stored cutter setting from getCutterSetting.
        return new GenericCutterDriver(portManager.getActivePort(), getCutterSetting());
    }
        
    /**
     * Looks up the key in the resources the provider associates with GenericCutter.class; the
     * layer setting uses this for its labels, its corner names and the default name.
     */
    protected static String getString(String key)
    {
        return ResourceProvider.Factory.getInstance().getString(GenericCutter.class, key);
    }
}
