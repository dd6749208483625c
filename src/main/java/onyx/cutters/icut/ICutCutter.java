/*
 * Represents a cutter that writes only to a folder port. The constructor wires a visual proxy
 * manager, a port manager and three setting managers. createDriver hands out ICutCutterDriver
 * instances bound to whichever port is active at that moment. Cutter-wide settings come from the
 * setting manager, while the job and layer setting lists are fresh empty lists on every call.
 * createProxy returns the configuration panel, the port setup panel or a blank panel, depending on
 * the requested UI property.
 */
package onyx.cutters.icut;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.core.comm.PortManager;
import onyx.core.comm.PortType;
import onyx.core.cutter.AbstractCutter;
import onyx.core.cutter.CutJobSettingManager;
import onyx.core.cutter.CutLayerSettingManager;
import onyx.core.cutter.CutterSettingManager;
import onyx.core.cutter.ICutCutterConfigurationProxy;
import onyx.core.cutter.ICutter;
import onyx.core.cutter.ICutterDriver;
import onyx.core.cutter.ICutterSetting;
import onyx.core.cutter.ICutterType;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;

@LanguageResourceKey("cutters/icut")
public class ICutCutter extends AbstractCutter
{

	public ICutCutter(String description, File store,
			ICutterType cutterType)
	{
		proxyManager = new VisualProxyManager();
		
		this.description = description;
		this.store = store;
		this.cutterType = cutterType;
		
		// The port manager is built after description, store and type are assigned, and it
		// receives the list from getSupportedPortTypes, so the only port type it is offered is a
		// folder port.
		portManager = new PortManager(this,getSupportedPortTypes());
		cutterSettingManager = new CutterSettingManager(this);
		jobSettingManager = new CutJobSettingManager(this);
		layerSettingManager = new CutLayerSettingManager(this);
	}

	@Override
	public ICutterSetting createCutterSetting()
	{
		return null;
	}

	@Override
	public ICutterSetting createCutJobSetting()
	{
		return null;
	}

	@Override
	public ICutterSetting createCutLayerSetting()
	{
		return null;
	}

	@Override
	public ICutterSetting getCutterSetting()
	{
		return cutterSettingManager.getCutterSettings();
	}

	@Override
	public Collection<ICutterSetting> getCutJobSettings()
	{
		return new LinkedList<ICutterSetting>();
	}

	@Override
	public Collection<ICutterSetting> getCutLayerSettings()
	{
		return new LinkedList<ICutterSetting>();
	}

	@Override
	public ICutterDriver createDriver()
	{
		// The active port is read when this is called, so changing the port later affects only
		// drivers created afterwards.
		return new ICutCutterDriver(portManager.getActivePort());
	}

	@Override
	public ICutterSetting getCutterSetting(String name)
	{
		return null;
	}

	@Override
	public Collection<PortType> getSupportedPortTypes()
	{
		LinkedList<PortType> portTypes = new LinkedList<PortType>();
		portTypes.add(PortType.Folder);
		return portTypes;
	}

	public JComponent createProxy(UIProperty property, UIType uiType)
	{
		// Properties are matched by reference against the ICutter constants; any other property
		// yields an empty JPanel rather than null.
		if(property == ICutter.CONFIGURATION_UI)
		{
			return proxyManager.addProxy(new ICutCutterConfigurationProxy(this));
		}
		else if(property == ICutter.PORT_SETUP_UI )
		{
			return portManager.createProxy(PortManager.CONFIGURATION_UI, UIType.UI_NORMAL);
		}
		return new JPanel();
	}
	
	static protected String getString( final String key )
	{ return ResourceProvider.Factory.getInstance().getString( ICutCutter.class, key ); }

}
