/*
 * Configures one cutter model. The constructor wires the port, proxy and three setting managers to
 * this instance, and the overrides report the supported ports, alignment methods and rotations.
 * Three factory methods each build the same three HPGL settings and wrap them in a cutter-level,
 * job-level or layer-level setting object. The job and layer getters put a newly built manual
 * setting ahead of whatever the managers hold. createDriver opens a driver on the port manager's
 * active port.
 */
package onyx.cutters.mimaki;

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

@LanguageResourceKey("cutters/mimaki")
public class MimakiCJV300Cutter extends AbstractCutter 
{
	/**
	 * The fields are assigned before the managers are built, because each manager receives this.
	 * getSupportedPortTypes is called from here, so an override must not depend on state that is
	 * set later in the constructor.
	 */
	public MimakiCJV300Cutter(String description, File store, ICutterType cutterType)
	{
		super();
		this.description		= description;
		this.store				= store;
		this.cutterType			= cutterType;
		this.portManager 		= new PortManager(this,getSupportedPortTypes());
		this.proxyManager		= new VisualProxyManager();
		this.cutterSettingManager = new CutterSettingManager(this);
		this.jobSettingManager =	new CutJobSettingManager(this);
		this.layerSettingManager =	new CutLayerSettingManager(this);

	}
	
	//Methods

	@Override
	public Collection<PortType> getSupportedPortTypes() 
	{
		 // Builds a new list on every call, in the order USB, RS232, file. The constructor hands
		 // this list to the port manager.
		 LinkedList<PortType> list = new LinkedList<PortType>();
		 list.add(PortType.MIMAKIUSB);
		 list.add(PortType.RS232);
		 list.add(PortType.FILE);
		return list;
	}

	@Override
	public ICutterSetting createCutterSetting() 
	{
		// The same three settings, with the same arguments, are also built in createCutJobSetting
		// and createCutLayerSetting, so a change to any argument has to be made in all three
		// methods. Only the display names come from the resource bundle; the command strings and
		// numbers are fixed.
		LinkedList<HPGLSetting> settings = new LinkedList<HPGLSetting>();
		settings.add(HPGLSettingFactory.CUSTOM_BOUNDED("ZF",getString("cutforce_name"),10,350,60,5, true));
		 settings.add(HPGLSettingFactory.VELOCITY(1,30, 20, true));
		 settings.add(HPGLSettingFactory.CUSTOM_BOUNDED("ZO", getString("offset_name"),0.0,2.5,0.0,.1, true));
		 ICutterSetting hpglSettingCollection = new MimakiCJVCutterSetting(settings);		
		return hpglSettingCollection ;
	}

	@Override
	public ICutterSetting createCutJobSetting() 
	{
		LinkedList<HPGLSetting> settings = new LinkedList<HPGLSetting>();
		settings.add(HPGLSettingFactory.CUSTOM_BOUNDED("ZF",getString("cutforce_name"),10,350,60,5, true));
		 settings.add(HPGLSettingFactory.VELOCITY(1,30, 20, true));
		 settings.add(HPGLSettingFactory.CUSTOM_BOUNDED("ZO", getString("offset_name"),0.0,2.5,0.0,.1, true));
		 ICutterSetting hpglSettingCollection = new MimakiCJVCutJobSetting(settings);		
		return hpglSettingCollection ;
	}

	@Override
	public ICutterSetting createCutLayerSetting() 
	{
		LinkedList<HPGLSetting> settings = new LinkedList<HPGLSetting>();
		settings.add(HPGLSettingFactory.CUSTOM_BOUNDED("ZF",getString("cutforce_name"),10,350,60,5, true));
		 settings.add(HPGLSettingFactory.VELOCITY(1,30, 20, true));
		 settings.add(HPGLSettingFactory.CUSTOM_BOUNDED("ZO", getString("offset_name"),0.0,2.5,0.0,.1, true));
		 ICutterSetting hpglSettingCollection = new MimakiCJVCutLayerSetting(settings);		
		return hpglSettingCollection ;
	}

	@Override
	public ICutterSetting getCutterSetting()
	{
		// Delegates to the setting manager instead of building a new setting, unlike
		// createCutterSetting.
		return cutterSettingManager.getCutterSettings();
	}

	@Override
	public Collection<ICutterSetting> getCutJobSettings() 
	{
		LinkedList<ICutterSetting> collection = new LinkedList<ICutterSetting>();
		// A new manual setting is created on every call and always comes first, followed by the
		// manager's job settings. An empty manager still yields a one-element list.
		collection.add(new MimakiManualCutterSetting());
		collection.addAll(jobSettingManager.getCutJobSettings());
		return collection;
	}
	
	@Override
	public Collection<ICutterSetting> getCutLayerSettings() 
	{
		LinkedList<ICutterSetting> collection = new LinkedList<ICutterSetting>();
		// Same layout as getCutJobSettings: a new manual setting first, then the layer settings
		// held by the layer manager.
		collection.add(new MimakiManualCutterSetting());
		collection.addAll(layerSettingManager.getCutLayerSettings());
		return collection;
	}

	@Override
	public ICutterDriver createDriver() 
	{
		// The driver gets a newly built cutter setting from createCutterSetting, not the one
		// getCutterSetting returns. It also gets whatever port the port manager reports as active
		// at the moment of the call.
		return new MimakiCJVDriver(portManager.getActivePort(),createCutterSetting());
	}

	protected static String getString(String key) 
	{
		// Keys are looked up against a different class than this one, the same class the setting
		// panels use, so these names share one set of resource keys.
		return ResourceProvider.Factory.getInstance().getString(MimakiCutter.class, key);
	}

	@Override
	public Collection<CutAlignmentMethod> getSupportedAlignmentTypes() 
	{
		LinkedList<CutAlignmentMethod> alignmentMethods = new LinkedList<CutAlignmentMethod>();
		// Returns a new list on each call. Only automatic alignment and no alignment are offered.
		alignmentMethods.add(CutAlignmentMethod.AUTOMATIC);
		alignmentMethods.add(CutAlignmentMethod.NONE);
		return alignmentMethods;
	}

	@Override
	public Collection<CutRotation> getSupportedCutRotation() 
	{
		LinkedList<CutRotation> rotations = new LinkedList<CutRotation>();
		// All four quarter turns are offered, in ascending order.
		rotations.add(CutRotation.ROTATE_0);
		rotations.add(CutRotation.ROTATE_90);
		rotations.add(CutRotation.ROTATE_180);
		rotations.add(CutRotation.ROTATE_270);
		return rotations;
	}
}
