/*
 * Cutter with no configuration options and no supported port types. Its driver writes jobs into a
 * folder under the application home directory, named after the cutter type's PShop ID. The three
 * create...Setting methods and getCutterSetting(String) return null. The job and layer setting
 * lists start with a fresh manual setting, followed by whatever the managers hold.
 */
package onyx.cutters.gerbermseries;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import onyx.core.comm.PortType;
import onyx.core.cutter.AbstractCutter;
import onyx.core.cutter.CutJobSettingManager;
import onyx.core.cutter.CutLayerSettingManager;
import onyx.core.cutter.CutterSettingManager;
import onyx.core.cutter.ICutter;
import onyx.core.cutter.ICutterDriver;
import onyx.core.cutter.ICutterSetting;
import onyx.core.cutter.ICutterType;
import onyx.core.cutter.ManualCutterSetting;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

/**
 * Represents a generic XML Cutter.
 * Writes out a file of CutData objects.
 */
@LanguageResourceKey("cutters/icut")
public class XMLCutter extends AbstractCutter
{
	/**
	 * Set once in the constructor as app_home_dir/.Cutter/<PShop ID>. For the Gerber M type the
	 * last part is "Gerber M Series". It is not created here; the driver makes it when it writes.
	 */
	private final File outputFolder;
	
	public XMLCutter( String name, File storeOn, ICutterType type )
	{
		super();
		description = name;
		store = storeOn;
		cutterType = type;
		
		// Each manager is handed this cutter, after the fields above are set.
		cutterSettingManager = new CutterSettingManager(this);
		jobSettingManager = new CutJobSettingManager(this);
		layerSettingManager = new CutLayerSettingManager(this);
		
		StringBuilder path = new StringBuilder( OnyxApp.getProperty("app_home_dir") );
		path.append( File.separator ).append( ".Cutter" );
		path.append( File.separator ).append( cutterType.getPShopID() );
		outputFolder = new File(path.toString());
	}
	
	public ICutterSetting createCutterSetting()
	{
	    return null;
	
	}
	public ICutterSetting createCutJobSetting()
	{
	     return null;
	}
	public ICutterSetting createCutLayerSetting()
	{
	    return null;
	}
	
	public ICutterSetting getCutterSetting()
	{
		return cutterSettingManager.getCutterSettings();
	}
	
	public Collection<ICutterSetting> getCutJobSettings()
	{
		LinkedList<ICutterSetting> settings = new LinkedList<ICutterSetting>();
		// The manual setting always comes first, ahead of the stored job settings.
		settings.add( new ManualCutterSetting() );
		settings.addAll( jobSettingManager.getCutJobSettings() );	
		
		return settings;
	}
	
	public Collection<ICutterSetting> getCutLayerSettings()
	{
		LinkedList<ICutterSetting> settings = new LinkedList<ICutterSetting>();
		settings.add( new ManualCutterSetting() );
		settings.addAll( layerSettingManager.getCutLayerSettings() );
		
		return settings;
	}
	
	/**
	 * Each call returns a new driver, but all of them write to the same folder.
	 */
	public ICutterDriver createDriver()
	{
		return new XMLCutterDriver(outputFolder);
	}

	public ICutterSetting getCutterSetting(String id)
	{
		return null;
	}

	public JComponent createProxy( UIProperty prop, UIType type )
	{
		// The configuration view is a localized message. Port setup is an empty transparent panel.
		// Any other property gets a plain empty panel.
		if( prop == ICutter.CONFIGURATION_UI )
			return new JLabel( getString("no_configuration_options") );
		else if( prop == ICutter.PORT_SETUP_UI )
		{
    		JPanel dummyPanel = new JPanel();
    		dummyPanel.setOpaque( false );
            return dummyPanel;
		}
		
		return new JPanel();
	}
	
	protected static String getString( String key )
	{
		// Looks up the key in the localized resources belonging to this class.
		return ResourceProvider.Factory.getInstance().getString(XMLCutter.class, key );
	}

	@Override
	public Collection<PortType> getSupportedPortTypes()
	{
		// A new, empty list each time, so no port type is offered.
		return new ArrayList<PortType>();
	}	
}
