/*
 * Holds a named, editable list of HPGL settings for a cutter and builds a Swing panel for editing
 * them. The name starts as the text MimakiCutter returns for "default" and is kept in step with
 * the panel's name field by a document listener. Each user-configurable HPGL setting supplies its
 * own editor, placed beside its name in a two-column grid. The panel is built once on its first
 * update; later updates only refresh the name text.
 */
package onyx.cutters.mimaki;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import onyx.cutters.languages.hpgl2.HPGLSetting;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

public class MimakiCJVCutterSetting extends AbstractCutterSetting {
	
	/**
	 * Ordered HPGL settings; it is null only until the no-argument constructor assigns it.
	 */
	private LinkedList<HPGLSetting> settings;
	
	public MimakiCJVCutterSetting() {
		super();
		// initTransients runs here before the list is assigned, which is why that method checks
		// for null.
		initTransients();
		settings = new LinkedList<HPGLSetting>();
		settingName = MimakiCutter.getString("default"); //$NON-NLS-1$
	}
	
	public MimakiCJVCutterSetting(LinkedList<HPGLSetting> settings) {
		this();
		// The given elements are added to the new empty list, so the caller's list object is not
		// kept and later changes to it do not reach this setting, though the HPGLSetting objects
		// themselves are shared.
		this.settings.addAll(settings);
	}
	
	/**
	 * Initializes the transient fields of this classes and any part settings.
	 * @see onyx.core.cutter.ICutterSetting#initTransients()
	 */
	@Override
	public void initTransients() {
		super.initTransients();
		// This guard also covers the call from the constructor, made while the list is still null.
		if ( settings != null ) {
			for (HPGLSetting s: settings ) {
				s.initTransients();
			}
		}
	}	
	
	public Collection<HPGLSetting> getSettings() {
		// Returns the live list, not a copy, so changes made through it change this setting.
		return settings;
	}
	
	/**
	 * Creates a UI Proxy for this item to be placed in the viewer.
	 * 
	 * @param property the requested proxy property
	 * @param type the requested UI type
	 * @return the configuration proxy, or an empty panel for any other property
	 */
	@Override
	public JComponent createProxy( UIProperty property, UIType type ) {
		// The property is compared by reference; only the configuration property yields the
		// editor, registered with the proxy manager, and every other property gets a blank panel.
		if ( property == ICutterSetting.CONFIGURATION_UI )
			return proxyManager.addProxy(new ConfigurationProxy());
		else
			return new JPanel();
	}

	
	/**
	 * A User Interface for the Cutter Setting Object
	 */
	private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, IVisualProxy {
		
		/**
		 * constructed makes the widgets be built only once; firstTime limits select-all to the
		 * first focus; updating marks a refresh in progress so action events raised meanwhile are
		 * ignored.
		 */
		boolean constructed = false;
		JTextField nameField; 
		boolean firstTime = true;
		private boolean updating = false;
		
		public ConfigurationProxy( ) {
			// Builds the widgets and fills in the current name at once.
			updateProxy(new Object());
		}
				
		@Override
		public JComponent getComponent() {
			return this;
		}

		public void updateProxy(Object data) {
			updating = true;
			if (!constructed) {
				// Setup Layout
				this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				this.setAlignmentX(CENTER_ALIGNMENT);
				
				JLabel nameLabel = new JLabel(MimakiCutter.getString("name")); //$NON-NLS-1$
				nameField = new JTextField();
				nameField.getDocument().addDocumentListener(new LabelListener());
				nameField.addFocusListener(this);
				
				JPanel namePanel = new JPanel();
				namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.X_AXIS));
				namePanel.add(nameLabel);
				namePanel.add(Box.createHorizontalStrut(5));
				namePanel.add(nameField);
				this.add(namePanel);
				this.add(Box.createVerticalStrut(10));
				
				// Counts the grid rows handed to makeCompactGrid; with three configurable settings
				// it is 3, giving a 3 by 2 grid.
				int rows = 0;
				JPanel pane = new JPanel();
				pane.setLayout(new SpringLayout());
				for (HPGLSetting setting : settings) {
					// Settings that are not user-configurable get no row.
					if ( setting.isUserConfigurable() ) {
						JLabel label = new JLabel();
						Object tmp = null;
						label.setText(setting.getName());
						Object config = setting.createProxy(HPGLSetting.CONFIGURATION_UI, null);
						if (config instanceof JComponent)
							((JComponent) config).setOpaque(false);
						pane.add(label);
						pane.add((JComponent)config);
						rows++;
					}
				}
				//Lay out the panel.
				LayoutUtil.makeCompactGrid(pane,
	                        rows, 2,	//rows, cols
	                        5, 5,       //initX, initY
	                        3, 3);      //xPad, yPad
				
				pane.setOpaque(false);
				
				JPanel tempPanel = new JPanel();
				tempPanel.setOpaque(false);
				tempPanel.setLayout( new BoxLayout(tempPanel, BoxLayout.X_AXIS) );
				
				// Glue on both sides centres the grid horizontally.
				tempPanel.add( Box.createHorizontalGlue());
				tempPanel.add(pane);
				tempPanel.add( Box.createHorizontalGlue());
				
				// The grid and the name field are both pinned to the wider of their preferred
				// widths so they line up; a 240-pixel grid and an 80-pixel field both become 240
				// wide, and equal minimum and maximum sizes keep BoxLayout from stretching or
				// shrinking them.
				int maxWidth = Math.max(pane.getPreferredSize().width, nameField.getPreferredSize().width);
				Dimension d = pane.getPreferredSize();
				d.width = maxWidth;
				pane.setSize(d);
				pane.setMaximumSize(d);
				pane.setMinimumSize(d);

				d = nameField.getPreferredSize();
				d.width = maxWidth;
				nameField.setSize(d);
				nameField.setMaximumSize(d);
				nameField.setMinimumSize(d);
				
				this.add(tempPanel);
				
				constructed = true;
			}
			
			// This runs on every update, so an outside rename shows in the field; the document
			// listener then copies the same text back into settingName.
			nameField.setText(settingName);

			updating = false;
		}

		public void actionPerformed( ActionEvent event ) {
			if ( updating )
				return;
		}
				
		public void focusGained(FocusEvent e) {
			// Selecting the whole name on the first focus lets the user type over the default
			// name; later focus leaves the caret where the user put it.
			if ( firstTime ) {
				nameField.selectAll();
				firstTime = false;
			}
		}

		public void focusLost(FocusEvent e) {}
		
		private class LabelListener implements DocumentListener {

			/**
			 * Each edit copies the full field text, so settingName always matches what the field
			 * shows.
			 */
			public void insertUpdate(DocumentEvent e) {
				settingName = nameField.getText();
			}

			public void removeUpdate(DocumentEvent e) {
				settingName = nameField.getText();
			}

			public void changedUpdate(DocumentEvent e) {
				settingName = nameField.getText();
			}
		}
	}
}
