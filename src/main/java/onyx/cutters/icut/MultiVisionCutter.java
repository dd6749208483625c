/*
 * Represents a folder-port cutter whose three setting factories produce MultiVision setting
 * objects. Each new setting gets force constraints 20, 450 and 1 when it is created. The job and
 * layer lists come from the setting managers built in the constructor. createDriver combines the
 * active port, the current job settings and the port manager's auto-cut flag into a
 * MultiVisionCutterDriver, and getString resolves localized text for the setting panels.
 */
package onyx.cutters.icut;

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
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.VisualProxyManager;

@LanguageResourceKey("cutters/icut")
public class MultiVisionCutter extends AbstractCutter
{
	public MultiVisionCutter(String cutterUID, File cutterRoot,
			ICutterType cutterType)
	{
		proxyManager = new VisualProxyManager();
		this.description = cutterUID;
		this.store = cutterRoot;
		this.cutterType = cutterType;

		// The port manager is created only after description, store and type are assigned, and it
		// is offered just the folder type from getSupportedPortTypes.
		portManager = new PortManager(this,getSupportedPortTypes());
		cutterSettingManager = new CutterSettingManager(this);
		jobSettingManager = new CutJobSettingManager(this);
		layerSettingManager = new CutLayerSettingManager(this);

		StringBuilder camDirectoryPath = new StringBuilder( OnyxApp.getProperty("onyx_home_dir") );
		camDirectoryPath.append( File.separator );
		camDirectoryPath.append( "cutter" );
		camDirectoryPath.append( File.separator );
		camDirectoryPath.append( this.cutterType.getPShopID() );

	}

	@Override
	public Collection<PortType> getSupportedPortTypes()
	{
		LinkedList<PortType> portTypes = new LinkedList<PortType>();
		portTypes.add(PortType.Folder);
		return portTypes;
	}

	/**
	 * Creates a new cutterSettings container.
	 * @return the new setting container.
	 */
	public ICutterSetting createCutterSetting()
	{
		MultiVisionCutterSetting setting = new MultiVisionCutterSetting();
		setting.setForceConstraints(20,450,1);
			
		return setting;
	}
	public ICutterSetting createCutJobSetting()
	{
		MultiVisionCutJobSetting setting = new MultiVisionCutJobSetting();
		setting.setForceConstraints(20,450,1);
		return setting;
	}
	public ICutterSetting createCutLayerSetting()
	{
		MultiVisionCutLayerSetting setting = new MultiVisionCutLayerSetting();
		setting.setForceConstraints(20,450,1);
		return setting;
	}
	public ICutterSetting getCutterSetting() 
	{
		return cutterSettingManager.getCutterSettings();
	}
	@Override
	public Collection<ICutterSetting> getCutJobSettings() {
		return jobSettingManager.getCutJobSettings();
	}
	@Override
	public Collection<ICutterSetting> getCutLayerSettings() {
		return layerSettingManager.getCutLayerSettings();
	}
	public ICutterDriver createDriver() 
	{
		// The active port and the auto-cut flag are read at the moment the driver is created.
		return new MultiVisionCutterDriver(portManager.getActivePort(), getCutJobSettings(),portManager.isAutoCutEnabled());
	}
	
	/**
	 * Lookups are keyed on MultiVisionCutter.class, whose LanguageResourceKey names the
	 * cutters/icut resources; both setting panels take their name label from here.
	 */
	static protected String getString( final String key )
	{ return ResourceProvider.Factory.getInstance().getString( MultiVisionCutter.class, key ); }

}
