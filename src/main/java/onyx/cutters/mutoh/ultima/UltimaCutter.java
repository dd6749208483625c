package onyx.cutters.mutoh.ultima;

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
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.VisualProxyManager;

/**
 * Provides the interface for communicating with a Ultima cutter.
 * 
 * 
 */
@LanguageResourceKey("cutters/mutoh/ultima")
public class UltimaCutter extends AbstractCutter
{

	/**
	 * Initializes a new instance of the <c>UltimaCutter</c> class.
	 * 
	 * @param description
	 *            The description of the cutter.
	 * @param store
	 *            The location where cutter information can be persisted.
	 * @param cutterType
	 *            The type of the cutter.
	 */
	public UltimaCutter(String description, File store, ICutterType cutterType)
	{
		
		 // The proxy manager is created first so that settings and managers built below can
		 // register views with it.
		 proxyManager = new VisualProxyManager();
		this.description = description;
		this.store = store;
		this.cutterType = cutterType;
	
		// Uses the overridable list of supported port types. A subclass override runs before its
		// own fields are initialized.
		portManager = new PortManager(this, getSupportedPortTypes());
	
		cutterSettingManager = new CutterSettingManager(this);
		jobSettingManager = new CutJobSettingManager(this);
		layerSettingManager =   new CutLayerSettingManager(this);
	}
	
	/**
	 * Returns a new cutter setting.
	 */
	public ICutterSetting createCutterSetting()
	{
		// Starting values are manual targeting off, laser plotting off, speed 100, force 60 and
		// acceleration 2.5. The force ceiling is then raised from the default 450 to 600. Speed
		// 100 equals the speed maximum, and 2.5 equals the acceleration maximum.
		UltimaCutterSetting setting = new UltimaCutterSetting(false, false, 100, 60, 2.5);
		setting.setSpeedConstraints(10, 100, 1);
		setting.setForceConstraints(20, 600, 1);
		return setting;
	}

	/**
	 * Returns a new cut job setting.
	 */
	public ICutterSetting createCutJobSetting()
	{
		UltimaCutJobSetting setting = new UltimaCutJobSetting(false, false, 100, 60, 2.5);
		setting.setSpeedConstraints(10, 100, 1);
		setting.setForceConstraints(20, 600, 1);
		return setting;
	}
	
	/**
	 * Returns a new cut layer setting.
	 */
	public ICutterSetting createCutLayerSetting()
	{
		// Same defaults as the cutter and job settings. The constraint calls go through
		// queueActiveMethod, so they may be applied after this method returns.
		UltimaCutLayerSetting setting = new UltimaCutLayerSetting(false, false, 100, 60, 2.5);
		setting.setSpeedConstraints(10, 100, 1);
		setting.setForceConstraints(20, 600, 1);
		return setting;
	}

	/**
	 * Returns the current cutter setting.
	 */
	public ICutterSetting getCutterSetting()
	{
		return cutterSettingManager.getCutterSettings();
	}

	/**
	 * Gets the settings associated with each cut job.
	 */
	public Collection<ICutterSetting> getCutJobSettings()
	{
		return jobSettingManager.getCutJobSettings();
	}

	/**
	 * Gets the settings associated with each cut layer.
	 */
	public Collection<ICutterSetting> getCutLayerSettings()
	{
		return layerSettingManager.getCutLayerSettings();
	}

	/**
	 * Creates the driver associated with the cutter.
	 */
	public ICutterDriver createDriver()
	{
		// The driver gets the active port and the settings as they stand at this moment. Setting
		// changes made later do not reach an already created driver unless the returned objects
		// are shared.
		return new UltimaCutterDriver(portManager.getActivePort(), getCutterSetting(), getCutJobSettings(), getCutLayerSettings(), portManager.isAutoCutEnabled());
	}

	/**
	 * Gets the port types supported by the cutter.
	 */
	public Collection<PortType> getSupportedPortTypes()
	{
		// This order is the order in which the port manager receives the port types.
		LinkedList<PortType> ports = new LinkedList<PortType>();
		ports.add(PortType.RS232);
		ports.add(PortType.FILE);
		ports.add(PortType.Folder);
		return ports;
	}

	protected static String getString(String key)
	{
		// Looks up the text under this class's resource key, "cutters/mutoh/ultima". The layer
		// setting panel calls this for all of its labels.
		return ResourceProvider.Factory.getInstance().getString(UltimaCutter.class, key);
	}

	public Collection<CutAlignmentMethod> getSupportedAlignmentTypes()
	{
		LinkedList<CutAlignmentMethod> methods = new LinkedList<CutAlignmentMethod>();
		methods.add(CutAlignmentMethod.AUTOMATIC);
		methods.add(CutAlignmentMethod.MANUAL);
		methods.add(CutAlignmentMethod.NONE);
		return methods;
	}
	
	public Collection<CutRotation> getSupportedCutRotation()	{
		LinkedList<CutRotation> rot = new LinkedList<CutRotation>(); 		
		// Only no rotation and a 180-degree turn are offered to callers.
		rot.add(CutRotation.ROTATE_0); 
		rot.add(CutRotation.ROTATE_180); 
		return rot; 		
	}
	
}
