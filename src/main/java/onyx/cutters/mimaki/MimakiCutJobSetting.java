/*
 * Holds a named job setting made of HPGL settings plus a manual registration-mark flag, and builds
 * a Swing editor for them. The editor lists each user-configurable HPGL setting's own editor in a
 * two-column grid, adds a manual-alignment checkbox as the last row, and keeps the setting's name
 * in step with a name field. Ticking the checkbox goes through setManualMarkDetect, which may hand
 * the change to the active-object delegate before storing it and refreshing every registered
 * editor; doSoftwareMarkDetect reports the opposite of the flag.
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
import javax.swing.JCheckBox;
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
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

public class MimakiCutJobSetting extends AbstractCutterSetting {

	/**
	 * Starts true, so a new setting reports no software mark detection.
	 */
	private boolean manualMarkDetect;
	private LinkedList<HPGLSetting> settings;
	
	public MimakiCutJobSetting() {
		super();
		// initTransients runs before settings is assigned, which is why it checks for null.
		initTransients();
		settings = new LinkedList<HPGLSetting>();
		settingName = MimakiCutter.getString("default"); //$NON-NLS-1$
		manualMarkDetect = true;
	}
	
	public MimakiCutJobSetting(LinkedList<HPGLSetting> settings) {
		this();
		// The given elements are copied into the fresh list; the list object is not kept, though
		// the HPGLSetting objects are shared.
		this.settings.addAll(settings);
	}
	
	/**
	 * Initializes the transient fields of this classes and any part settings.
	 * @see onyx.core.cutter.ICutterSetting#initTransients()
	 */
	@Override
	public void initTransients() {
		super.initTransients();
		// This guard also covers the constructor's call, made while the list is still null.
		if ( settings != null ) {
			for (HPGLSetting s: settings ) {
				s.initTransients();
			}
		}
	}	
	
	/**
	 * Sets whether registration marks are detected manually.
	 * When not set, {@link #doSoftwareMarkDetect()} reports true.
	 * 
	 * @param manualMarkDetect true for manual registration mark detection.
	 */
	private void setManualMarkDetect( final boolean manualMarkDetect ) {
		// When the delegate queues the message it returns true and this call ends; the queued
		// message calls this method again, and only a call the delegate does not queue stores the
		// flag and refreshes the proxies.
		if ( activeDelegate.queueActiveMethod( new IActiveMessage(){
			@Override
			public void performAction() {
				setManualMarkDetect(manualMarkDetect);
			}
		}) )
			return;
		
		this.manualMarkDetect = manualMarkDetect;
		proxyManager.updateProxies();
	}	
	
	public Collection<HPGLSetting> getSettings() {
		// Returns the live list, so changes made through it change this setting.
		return settings;
	}
	
	public boolean doSoftwareMarkDetect() { return !manualMarkDetect; }
	
	/**
	 * Creates a UI Proxy for this item to be placed in the viewer.
	 * 
	 * @param property the requested proxy property
	 * @param type the requested UI type
	 * @return the configuration proxy, or an empty panel for any other property
	 */
	@Override
	public JComponent createProxy( UIProperty property, UIType type ) {
		// The property is compared by reference; only the configuration property gets a registered
		// editor, every other property a blank panel.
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
		 * constructed limits building to the first update; updating is true during any update so
		 * checkbox actions raised then are ignored; firstTime limits select-all to the first
		 * focus.
		 */
		boolean constructed = false;
		JTextField nameField; 
		boolean firstTime = true;
		private boolean updating = false;
		private JCheckBox manualMarkDetectChk;
		
		public ConfigurationProxy( ) {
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
				
				// Counts configurable settings plus the checkbox row; with two configurable
				// settings the grid is 3 rows by 2 columns.
				int rows = 0;
				JPanel pane = new JPanel();
				pane.setLayout(new SpringLayout());
				for (HPGLSetting setting : settings) {
					if ( setting.isUserConfigurable() ) {
						JLabel label = new JLabel();
						JCheckBox tmp = null;
						label.setText(setting.getName());
						Object config = setting.createProxy(HPGLSetting.CONFIGURATION_UI, null);
						if (config instanceof JComponent)
							((JComponent) config).setOpaque(false);
						pane.add(label);
						pane.add((JComponent)config);
						rows++;
					}
				}
				
				// Manual Mark Detect
				manualMarkDetectChk = new JCheckBox();
				manualMarkDetectChk.addActionListener(this);
				pane.add(new JLabel(MimakiCutter.getString("manual_alignment"))); //$NON-NLS-1$
				pane.add(manualMarkDetectChk);
				// Shows the stored flag; updating is still true here, so actionPerformed ignores
				// any action raised meanwhile.
				manualMarkDetectChk.setSelected(manualMarkDetect);
				rows++;
				
				//Lay out the panel.
				LayoutUtil.makeCompactGrid(pane,
	                        rows, 2,	//rows, cols
	                        5, 5,       //initX, initY
	                        3, 3);      //xPad, yPad
				
				pane.setOpaque(false);
				
				JPanel tempPanel = new JPanel();
				tempPanel.setOpaque(false);
				tempPanel.setLayout( new BoxLayout(tempPanel, BoxLayout.X_AXIS) );
				
				tempPanel.add( Box.createHorizontalGlue());
				tempPanel.add(pane);
				tempPanel.add( Box.createHorizontalGlue());
				
				// Pinning grid and field to the wider preferred width lines them up; a 260-pixel
				// grid and a 90-pixel field both become 260 wide, and equal minimum and maximum
				// sizes stop BoxLayout resizing them.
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
			
			// This runs on each update; the document listener then writes the same text back into
			// settingName.
			nameField.setText(settingName);

			updating = false;
		}

		public void actionPerformed( ActionEvent event ) {
			if ( updating )
				return;
			
			// Only the checkbox triggers a change, passing its new state as the manual flag.
			if ( event.getSource() == manualMarkDetectChk )
				setManualMarkDetect(manualMarkDetectChk.isSelected());
		}
				
		public void focusGained(FocusEvent e) {
			// Selecting all on the first focus lets the user overwrite the default name.
			if ( firstTime ) {
				nameField.selectAll();
				firstTime = false;
			}
		}

		public void focusLost(FocusEvent e) {}
		
		private class LabelListener implements DocumentListener {

			/**
			 * Every edit copies the whole field text, keeping settingName equal to the field.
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
