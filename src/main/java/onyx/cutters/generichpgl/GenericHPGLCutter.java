/*
 * Defines a cutter model that speaks HPGL/2 over a serial, USB or file port. The constructor fills
 * the inherited fields and builds one setting manager each for device, job and layer settings,
 * plus a port manager limited to the supported port types. The three create methods supply fresh
 * default settings, and the getters return what the managers hold. createDriver hands the active
 * port to a new driver, which sends the HPGL commands.
 */
package onyx.cutters.generichpgl;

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
import onyx.cutters.languages.hpgl2.HPGLSetting;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.VisualProxyManager;

@LanguageResourceKey("cutters/generichpgl")
public class GenericHPGLCutter 
extends AbstractCutter
{

	// constructor
	/**
	 * constructs a <code>GenericHPGLCutter</code> given the inherent
	 * properties of every <code>AbstractCutter</code>
	 */
	public GenericHPGLCutter(String description, File store, ICutterType type)
	{
		this.description = description;
		this.store = store;
		this.proxyManager = new VisualProxyManager();
		this.cutterType = type;
		
		// Each manager is given this cutter, so the managers are built only after description,
		// store and type are set. The port manager comes last and takes its allowed port types
		// from getSupportedPortTypes.
		this.cutterSettingManager   = new CutterSettingManager(this);
		this.jobSettingManager      = new CutJobSettingManager(this);
		this.layerSettingManager    = new CutLayerSettingManager(this);
		this.portManager			= new PortManager(this, this.getSupportedPortTypes());
	}

	// implements ICutter
	/**
	 * @see onyx.core.cutter.ICutter#getSupportedPortTypes()
	 */
	public Collection<PortType> getSupportedPortTypes()
	{
		// A new list is built on every call, so the caller owns the result and may change it.
		LinkedList<PortType> types = new LinkedList<PortType>();
		types.add(PortType.RS232);
		types.add(PortType.USB);
		types.add(PortType.FILE);
		return types;
	}
	

	/**
	 * @see onyx.core.cutter.AbstractCutter#createCutterSetting()
	 */
	@Override
	public ICutterSetting createCutterSetting()
	{
		// Device, job and layer defaults all start from the same force and velocity pair. Only the
		// wrapper class differs, and that class decides which cast succeeds when the settings are
		// loaded into the driver.
		LinkedList<HPGLSetting> settings = new LinkedList<HPGLSetting>();
		settings.add(new GenericHPGLForceSetting(1, 30, 20, 1));
		settings.add(new GenericHPGLVelocitySetting(1, 60, 30, 1));
		return new GenericHPGLCutterSetting(settings);
	}


	/**
	 * @see onyx.core.cutter.AbstractCutter#createCutJobSetting()
	 */
	@Override
	public ICutterSetting createCutJobSetting()
	{
        LinkedList<HPGLSetting> settings = new LinkedList<HPGLSetting>();
        settings.add(new GenericHPGLForceSetting(1, 30, 20, 1));
        settings.add(new GenericHPGLVelocitySetting(1, 60, 30, 1));
		return new GenericHPGLCutJobSetting(settings);
	}


	/**
	 * @see onyx.core.cutter.AbstractCutter#createCutLayerSetting()
	 */
	@Override
	public ICutterSetting createCutLayerSetting()
	{
        LinkedList<HPGLSetting> settings = new LinkedList<HPGLSetting>();
        settings.add(new GenericHPGLForceSetting(1, 30, 20, 1));
        settings.add(new GenericHPGLVelocitySetting(1, 60, 30, 1));
        return new GenericHPGLCutLayerSetting(settings);
	}

    @Override
	public ICutterSetting getCutterSetting(){
        return this.cutterSettingManager.getCutterSettings();
    }

    @Override
    public Collection<ICutterSetting> getCutJobSettings(){
        // A ManualCutterSetting always comes first, ahead of the stored job settings, so the list
        // has at least one entry even when the manager holds none.
        LinkedList<ICutterSetting> settings = new LinkedList<ICutterSetting>();
        settings.add(new ManualCutterSetting());
        settings.addAll(this.jobSettingManager.getCutJobSettings());
        return settings;
    }

    @Override
    public Collection<ICutterSetting> getCutLayerSettings(){
        // Same order as for job settings: the manual entry first, then the stored layer settings.
        LinkedList<ICutterSetting> settings = new LinkedList<ICutterSetting>();
        settings.add(new ManualCutterSetting());
        settings.addAll(this.layerSettingManager.getCutLayerSettings());
        return settings;
    }


    /**
     * @see onyx.core.cutter.AbstractCutter#createDriver()
     */
    @Override
    public ICutterDriver createDriver()
    {
        // The driver wraps the port that is active at this call, so the driver must be created
        // after the port has been chosen.
        return new GenericHPGLCutterDriver(this.portManager.getActivePort());
    }
    
    protected static String getString(String key)
    {
        // Looks up a localized text by key for this class; the settings panel and the cutter type
        // use it for labels and for the model name.
        return ResourceProvider.Factory.getInstance().getString(GenericHPGLCutter.class, key);
    }
    
}
