package onyx.cutters.ioline;

import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.core.cutter.AbstractCutterSetting;
import onyx.core.cutter.ICutterSetting;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

/**
 * An ioline Layer setting captures all of the possible Layer-level settings.
 * There is nothing special about these settings, just the four force/velocity
 * settings.
 *
 */

public class IolineCutLayerSetting 
	  extends AbstractCutterSetting
{
	
	// MEMBER VARIABLES ******************************************************************

	private LinkedList<IolineBoundedRangeSetting> settings;
	
	// CONSTRUCTORS **********************************************************************
	
	public IolineCutLayerSetting() 
	{
		// At this point settings is still null, so the call resets only the superclass transients.
		initTransients();
		settings = new LinkedList<IolineBoundedRangeSetting>();
		settingName = IolineCutter.getString( "default" );
	}
	
	/**
	 * The given list's elements are copied into a new list, so the setting objects themselves are
	 * shared with the caller.
	 */
	public IolineCutLayerSetting( LinkedList<IolineBoundedRangeSetting> settingList )
	{
		this();
		settings.addAll( settingList );
	}

	/**
	* Re-creates internal transient data structures.
	*/
	public void initTransients()
	{
		super.initTransients();
		
		if ( settings != null )
		{
			for ( IolineBoundedRangeSetting s : settings )
				{ s.initTransients(); }
		}
	}

	/**
	* Returns all of the settings for the attached cutter.
	*/
	public Collection<IolineBoundedRangeSetting> getSettings()
	{
		// This returns the live internal list, so changes made by the caller change this setting.
		return settings;
	}

	public JComponent createProxy( UIProperty property, UIType type )
	{
		if ( property == ICutterSetting.CONFIGURATION_UI )
			return proxyManager.addProxy( new ConfigurationProxy() );

		// return empty panel
		else
			return new JPanel();
		
	}
	
	
	// INNER CLASSES ************************************************************
	
	/**
	 * A simple set of proxies that will be used for configuration,
	 * viewing, etc.  This just wraps up proxies for all the sub settings,
	 * and arranges them in some table-like thing.
	 *
	 */
	private class ConfigurationProxy
		  extends JPanel
		  implements FocusListener, IVisualProxy
	{

		/**
		 * updateProxy builds the widgets only once, and every call refreshes the name field.
		 */
		boolean constructed = false;

		JTextField nameField;
		boolean firstTime = true;

		public ConfigurationProxy()
		{
			// follow the proxy object pattern -- always update
			// first. 
			updateProxy( new Object() );
		}

		public JComponent getComponent()
		{
			return this;
		}
			
		/**
		* Update the proxy.  Note that you could call this method
		* immediately after construction, but this is not necessary.
		*/
		public void updateProxy( Object change )
		{
			if ( !constructed )
			{
				setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );
				JLabel nameLabel;

				setAlignmentX( 0.5f );

				// add label to identify the setting
				nameLabel = new JLabel( IolineCutter.getString( "name" ) );
				nameField = new JTextField();
				nameField.getDocument().addDocumentListener( new LabelListener() );
				nameField.addFocusListener( this );

				// add top panel
				JPanel textPanel = new JPanel();
				textPanel.setLayout( new BoxLayout( textPanel, BoxLayout.X_AXIS ) );
				textPanel.add( nameLabel );
				textPanel.add( Box.createHorizontalStrut( 5 ) );
				textPanel.add( nameField );
				add( textPanel );
				add( Box.createVerticalStrut(10) );

				// now add the proxies for all of the settings
				JPanel settingsPanel = new JPanel();
				settingsPanel.setLayout( new SpringLayout() );
				int settingsCount = 0;
				for ( IolineBoundedRangeSetting s : settings )
				{
					JLabel l = new JLabel();
					JComponent proxy = null;
					
					// first add a label, then the proxy for the thing
					l.setText( s.getName() );

					// create the appropriate component
					proxy =  s.createProxy( 
						IolineBoundedRangeSetting.CONFIGURATION_UI, null );
					if ( proxy instanceof JComponent )
					{
						proxy.setOpaque(false);
					}

					settingsPanel.add( l );
					settingsPanel.add( proxy );
					settingsCount++;
				}
				// Each setting adds a label and a spinner, so the grid has settingsCount rows and
				// 2 columns.
				LayoutUtil.makeCompactGrid( settingsPanel, settingsCount, 2, 
					5, 5, 3, 3 );
				settingsPanel.setOpaque(false);

				JPanel centerPanel = new JPanel();
				centerPanel.setOpaque(false);
				centerPanel.setLayout( new BoxLayout( centerPanel, BoxLayout.X_AXIS ) );
				centerPanel.add( Box.createHorizontalGlue() );
				centerPanel.add( settingsPanel );
				centerPanel.add( Box.createHorizontalGlue() );

				// The settings grid and the name field are both fixed to the wider of their two
				// preferred widths so they line up.
				int width = Math.max( settingsPanel.getPreferredSize().width, 
					nameField.getPreferredSize().width );

				Dimension size = settingsPanel.getPreferredSize();
				size.width = width;
				settingsPanel.setSize( size );
				settingsPanel.setMaximumSize( size );
				settingsPanel.setMinimumSize( size );

				size = nameField.getPreferredSize();
				size.width = width;
				nameField.setSize( size );
				nameField.setMaximumSize( size );
				nameField.setMinimumSize( size );

				add( centerPanel );

				constructed = true;
			}
			// Setting the text fires LabelListener, which writes the same name back into
			// settingName.
			nameField.setText( settingName );
		}
				
		// INTERFACE METHODS *****************************************************

		public void focusGained( FocusEvent e )
		{
			// All text is selected only on the first focus, so the default name is easy to
			// replace.
			if ( firstTime )
			{
				nameField.selectAll();
				firstTime = false;
			}
		}

		public void focusLost( FocusEvent e ) {}

		/**
		 * When we change the name of the thing being edited.
		 */
		private class LabelListener
			  implements DocumentListener
		{
			public void insertUpdate( DocumentEvent e )
			{
				// Every edit copies the whole field text into the setting name right away.
				settingName = nameField.getText();
			}
			public void removeUpdate( DocumentEvent e )
			{
				settingName = nameField.getText();
			}
			public void changedUpdate( DocumentEvent e )
			{
				settingName = nameField.getText();
			}
		}

	}

}
