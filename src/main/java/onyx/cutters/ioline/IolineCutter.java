package onyx.cutters.ioline;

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

/**
 * Master cutter for iOline cutters.
 *
 */

@LanguageResourceKey( "cutters/ioline" )
public class IolineCutter
	extends AbstractCutter
{

// CONSTRUCTOR ***********************************************************************
	
	public IolineCutter( String description, File store, ICutterType cutterType )
	{
		super();
		this.description = description;
		this.store = store;
		this.cutterType = cutterType;
		// The port manager is given the port types this cutter supports.
		portManager = new PortManager( this, getSupportedPortTypes() );
		proxyManager = new VisualProxyManager();
		cutterSettingManager = new CutterSettingManager( this );
		jobSettingManager = new CutJobSettingManager( this );
		layerSettingManager = new CutLayerSettingManager( this );
	}

	
// METHODS *****************************************************************

	public Collection<PortType> getSupportedPortTypes()
	{
		LinkedList<PortType> supportedPortTypes = new LinkedList<PortType>();
		supportedPortTypes.add( PortType.RS232 );
		supportedPortTypes.add( PortType.USB );
		supportedPortTypes.add( PortType.FILE );
		return supportedPortTypes;
	}

	/** 
	* Returns a cutter setting appropriate for the generic IolineBase
	* machine.  Could be (sub)classed in order to add more settings.  The
	* settings I'm returning should be appropriate for all types of Iolines.
	* New ones could be added if needs dictate,
	*/
	public ICutterSetting createCutterSetting()
	{
		// Every call builds new setting objects, so the cutter, job and layer settings never share
		// instances. The force value starts at 50 in a range of 1 to 1000, stepping by 10.
		LinkedList<IolineBoundedRangeSetting> settingList = 
			new LinkedList<IolineBoundedRangeSetting>();
		settingList.add( new IolineBoundedRangeSetting( "SF", getString( "force_setting_name" ),
			1, 1000, 50, 10 ) );
		settingList.add( new IolineBoundedRangeSetting( "SA", getString( "acceleration_setting_name" ),
			1, 10, 3, 1 ) );
		settingList.add( new IolineBoundedRangeSetting( "PV", getString( "down_velocity_setting_name" ),
			1, 200, 50, 2 ) );
		settingList.add( new IolineBoundedRangeSetting( "MV", getString( "up_velocity_setting_name" ),
			1, 200, 50, 2 ) );

		return new IolineCutterSetting( settingList );
	}

	/** 
	* Returns a cutter job setting appropriate for the generic IolineBase
	* machine.  Could be (sub)classed in order to add more settings.
	*/
	public ICutterSetting createCutJobSetting()
	{
		// These are the same four commands and ranges as the cutter-level settings, in the same
		// order.
		LinkedList<IolineBoundedRangeSetting> settingList = 
			new LinkedList<IolineBoundedRangeSetting>();
		settingList.add( new IolineBoundedRangeSetting( "SF", getString( "force_setting_name" ),
			1, 1000, 50, 10 ) );
		settingList.add( new IolineBoundedRangeSetting( "SA", getString( "acceleration_setting_name" ),
			1, 10, 3, 1 ) );
		settingList.add( new IolineBoundedRangeSetting( "PV", getString( "down_velocity_setting_name" ),
			1, 200, 50, 2 ) );
		settingList.add( new IolineBoundedRangeSetting( "MV", getString( "up_velocity_setting_name" ),
			1, 200, 50, 2 ) );

		return new IolineCutJobSetting( settingList );
	}

	public ICutterSetting createCutLayerSetting()
	{
		// These are the same four commands and ranges as the cutter-level settings, in the same
		// order.
		LinkedList<IolineBoundedRangeSetting> settingList = 
			new LinkedList<IolineBoundedRangeSetting>();
		settingList.add( new IolineBoundedRangeSetting( "SF", getString( "force_setting_name" ),
			1, 1000, 50, 10 ) );
		settingList.add( new IolineBoundedRangeSetting( "SA", getString( "acceleration_setting_name" ),
			1, 10, 3, 1 ) );
		settingList.add( new IolineBoundedRangeSetting( "PV", getString( "down_velocity_setting_name" ),
			1, 200, 50, 2 ) );
		settingList.add( new IolineBoundedRangeSetting( "MV", getString( "up_velocity_setting_name" ),
			1, 200, 50, 2 ) );

		return new IolineCutLayerSetting( settingList );
	}

	/**
	* Returns the cutter-level settings for the generic iOline.
	*/
	public ICutterSetting getCutterSetting()
	{
		return cutterSettingManager.getCutterSettings();
	}

	/**
	* Returns all of the cut job settings for the generic iOline.
	*/
	public Collection<ICutterSetting> getCutJobSettings()
	{
		// Copying into a new list keeps callers from changing the manager's collection.
		LinkedList<ICutterSetting> jobSettings = new LinkedList<ICutterSetting>();
		jobSettings.addAll( jobSettingManager.getCutJobSettings() );
		return jobSettings;
	}

	/**
	* Returns all of the cut layer settings for the generic iOline.
	*/
	public Collection<ICutterSetting> getCutLayerSettings()
	{
		LinkedList<ICutterSetting> layerSettings = new LinkedList<ICutterSetting>();
		layerSettings.addAll( layerSettingManager.getCutLayerSettings() );
		return layerSettings;
	}

	public ICutterDriver createDriver()
	{
		// The driver gets new default settings from createCutterSetting, not the saved ones from
		// cutterSettingManager.
		return new IolineCutterDriver( 
			portManager.getActivePort(), createCutterSetting() );
	}

	
// STATIC ACCESS *********************************************************************

	protected static String getString( String key )
	{
		return ResourceProvider.Factory.getInstance().getString( IolineCutter.class, key );
	}

}
