package onyx.cutters.procut;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.core.cutter.AbstractCutterSetting;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

/**
 * Per-layer settings for the ProCut cutter. The public fields are the stored values, and the
 * configuration panel writes to them directly as the user edits.
 */
public class ProCutCutLayerSetting 
extends AbstractCutterSetting 
{
	/// Static Class Members /////////////////////////////

	// data storage directory = <working dir>/../Settings
	private static final String ROOT_DATA_STORE = (System
			.getProperty("user.dir"))
			+ File.separator + ".." + File.separator + "Settings";

	private static final String APP_DATA_STORE = "CutServerAppData";

	// settings data ////////////////////////////////////

	/** cutting mode (0 = Speed, 1 = Standard, 2 = Quality) */
	public int mode;

	/** use the cutter default settings */
	public boolean UseCutterDefault;

	/** make booleans for each of the important machinesettings */
	public boolean defaultThruCut;
	public boolean rotate180;
	public double trimChoke;

	/**
	 * The defaults are a through cut, no rotation, no trim choke and Standard mode. They match the
	 * radio button and spinner that the panel selects when it is first built.
	 */
	public ProCutCutLayerSetting() {
		super();
		initTransients();
		this.settingName = "Default";

		defaultThruCut = true;
		this.rotate180= false;
		this.trimChoke = 0.00;
		this.mode = 1;
		this.UseCutterDefault = false;


	}

	/**
	 * Setting the name also refreshes every open proxy, so each panel's name field shows the new
	 * value.
	 */
	public void setName(String name) {
		settingName = name;
		proxyManager.updateProxies();
	}

	@Override
	public JComponent createProxy(UIProperty p, UIType type) {
		// Each call builds a new panel and registers it with the proxy manager. Several panels can
		// therefore edit the same setting object at once.
		return proxyManager.addProxy(new ConfigurationProxy());
	}

	private class ConfigurationProxy extends JPanel
	implements ActionListener, FocusListener, ChangeListener,IVisualProxy {
		/**
		 * The Swing components are built lazily on the first updateProxy call, not in the
		 * constructor.
		 */
		private boolean constructed = false; // has the constructor been called?
		/**
		 * While this is true, stateChanged ignores spinner events, so changes the code makes
		 * during a refresh are not written back to trimChoke.
		 */
		private boolean updating = false; // is this class updating?

		/** Setting Name Field */
		private JTextField nameField;
		/**
		 * Only the first focus on the name field selects its text. Later focus events leave the
		 * caret where the user put it.
		 */
		private boolean firstTime = true;

		// UI components of the layer settings page
		private JLabel layerInstructions;

		private JRadioButton modeSpeed;
		private JRadioButton modeStandard;
		private JRadioButton modeQuality;
		private JLabel defaultThruCutLabel;
		private JCheckBox defaultThruCutCheck;
		private JLabel rotate180Label;
		private JCheckBox rotate180Check;
		private JLabel trimChokeLabel;
		private JSpinner trimChokeSpin;

		public JComponent getComponent(){
			return this;
		}

		/**
		 * This builds the panel on the first call, and every call pushes the stored name into the
		 * field. After building, the mode is read back from the radio buttons rather than set on
		 * them.
		 */
		public void updateProxy(Object key) {
			// set that this class is updating
			updating = true;

			// build the swing components on first use
			if (!constructed) {

				setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				setOpaque(false);


				// create nameField for the name of the setting 
				// (should usually be a textfield so the user can change name)
				nameField = new JTextField();
				nameField.getDocument().addDocumentListener(new LabelListener());
				nameField.addFocusListener(this);
				JLabel nameLabel = new JLabel(ProCutCutter.getString("name"));
				JPanel nameArea= new JPanel();
				nameArea.setOpaque(false);
				nameArea.setLayout(new BorderLayout());
				nameArea.add(nameLabel, BorderLayout.WEST);
				nameArea.add(nameField, BorderLayout.CENTER);
				add(nameArea);

			//Here is where we add panels for Speed/Quality/Standard and Check Options
			JPanel settings= new JPanel();
			settings.setBorder(getTitledBorder(ProCutCutter.getString("settings")));
			settings.setLayout(new SpringLayout());
			settings.setOpaque(false);

			//one for Speed/Quality/Standard and one for Check Options
			JPanel modePanel= new JPanel();
			modePanel.setBorder(getTitledBorder(ProCutCutter.getString("mode")));
			modePanel.setLayout(new SpringLayout());
			modePanel.setOpaque(false);


			JPanel scaleArea= new JPanel();
			scaleArea.setBorder(getTitledBorder(ProCutCutter.getString("scale")));
			scaleArea.setLayout(new SpringLayout());
			scaleArea.setOpaque(false);
			
			JPanel checkOptions= new JPanel();
			checkOptions.setLayout(new SpringLayout());
			checkOptions.setOpaque(false);

			//Start of the GUI elements


			modeSpeed = new JRadioButton(ProCutCutter.getString("setting_speed"));
			modeStandard = new JRadioButton(ProCutCutter.getString("setting_standard"));
			modeQuality = new JRadioButton(ProCutCutter.getString("setting_quality"));
			modePanel.add(modeSpeed);
			modePanel.add(modeStandard);
			modePanel.add(modeQuality);
			ButtonGroup group = new ButtonGroup();
			group.add(modeSpeed);
			group.add(modeStandard);
			group.add(modeQuality);
			modeSpeed.addActionListener(this);
			modeStandard.addActionListener(this);
			modeQuality.addActionListener(this);
			// Standard is selected first so the group always has a selection. Any mode other than
			// 0 or 2 falls back to Standard, which is 1.
			modeStandard.setSelected(true);
			if (mode == 0 )
				modeSpeed.setSelected(true);
			else if (mode == 2 )
				modeQuality.setSelected(true);
			else
				modeStandard.setSelected(true);
			// The grid is 3 rows by 1 column, one row for each mode button.
			LayoutUtil.makeCompactGrid(modePanel, 3, 1, 5, 5, 3, 3);


			// layer instructions label, centered

			layerInstructions = new JLabel(ProCutCutter.getString("layer_override_instructions"));
			layerInstructions.setAlignmentX(Component.CENTER_ALIGNMENT);

			//add the checkboxes and their labels to checkOptions
			
			defaultThruCutLabel = new JLabel(ProCutCutter.getString("default_thrucut_layer"));
			defaultThruCutCheck = new JCheckBox();
			defaultThruCutCheck.addActionListener (this);
			checkOptions.add(defaultThruCutCheck);
			checkOptions.add(defaultThruCutLabel);
			defaultThruCutCheck.setSelected(defaultThruCut);
			

			rotate180Label = new JLabel(ProCutCutter.getString("rotate_180"));
			rotate180Check = new JCheckBox();
			rotate180Check.addActionListener (this);
			checkOptions.add(rotate180Check);
			checkOptions.add(rotate180Label);
			rotate180Check.setSelected(rotate180);

			// create the trim choke value Spinner
			SpinnerNumberModel model = new SpinnerNumberModel(trimChoke, 0.0, 0.25, .005);
			trimChokeLabel = new JLabel(ProCutCutter.getString("trim_choke"));
			trimChokeSpin = new JSpinner(model);
			Dimension dim = trimChokeSpin.getPreferredSize();
			dim.width += 0;
			trimChokeSpin.setPreferredSize(dim);
			trimChokeSpin.setMinimumSize(dim);
			trimChokeSpin.setMaximumSize(dim);
			trimChokeSpin.addChangeListener(this);
			checkOptions.add(trimChokeSpin);
			checkOptions.add(trimChokeLabel);
			
			// three rows of control and label
			
			LayoutUtil.makeCompactGrid(checkOptions, 3, 2, 5, 5, 3, 3);
			

			//checkOptions goes over to settings

			settings.add(checkOptions);

			
			//modePanel goes over to settings
			settings.add(modePanel);
			settings.add(Box.createVerticalStrut(10));


			// The grid is declared as 3 rows, one for each component added. makeCompactGrid
			// sizes it from these counts, so keep them in step if you add or remove children.
			LayoutUtil.makeCompactGrid(settings, 3, 1, 5, 5, 3, 3);


			//end of drawing the swing tabs box.  Add struts to the outside of the viewable area

			                        
			add(Box.createVerticalStrut(5));
			add(settings);
			add(Box.createVerticalStrut(5));
			
			constructed = true;
			}
			
			
			

			// update the proxy
			nameField.setText(settingName);
			// On a refresh the mode is taken from the buttons as they are now. The stored value is
			// only pushed into the buttons when the panel is first built.
			if(modeSpeed.isSelected())
				mode = 0;
			else if(modeQuality.isSelected())
				mode = 2;
			else
				mode = 1;
			// This is cleared last so spinner events fired during the refresh are ignored.
			updating = false;

		}

		//update when the spinner changes, just once for each click please!
		public void stateChanged(ChangeEvent e) {
			// Events fired while updateProxy is running are ignored, so a refresh cannot overwrite
			// the stored value.
			if(updating)
				return;
			if(e.getSource() == trimChokeSpin)
				trimChoke = ((Double) trimChokeSpin.getValue()).doubleValue();
		}

		/**
		 * Update model on button presses
		 */
		
		public void actionPerformed(ActionEvent e) {
			// cast the event to a checkbox and see what it is
			if (e.getSource() == defaultThruCutCheck)
			{
				if(defaultThruCutCheck != null)
					defaultThruCut = defaultThruCutCheck.isSelected();
			}

			else if (e.getSource() == rotate180Check)
			{
				if(rotate180Check != null)
					rotate180 = rotate180Check.isSelected();
			}
			
			// The mode is recomputed on every action, including a checkbox click, so it always
			// matches the selected radio button. Speed maps to 0, Quality to 2, and anything else
			// to 1.
			if(modeSpeed.isSelected() == true)
				mode = 0;
			else if(modeQuality.isSelected() == true)
				mode = 2;
			else
				mode = 1;

		}






		////
		//// Focus Listener Methods
		////



		public void focusLost(FocusEvent objLost) {
		}


		public void focusGained(FocusEvent objGained) {

			// Only the name field's first focus is handled.
			if (objGained.getSource() == nameField) {
				if (firstTime){
					nameField.selectAll();
					firstTime = false;
				}
			}

		}

		/**
		 * This makes an etched titled border with 5 pixels of padding on each side.
		 */
		private Border getTitledBorder(String title) {
			return BorderFactory.createCompoundBorder(
					new TitledBorder(
							BorderFactory.createEtchedBorder(
									EtchedBorder.LOWERED), title),
									BorderFactory.createEmptyBorder(5,5,5,5));
		}

		/**
		 * Listener for the setting Name field
		 */
		private class LabelListener implements DocumentListener {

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
		
	}            // private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, ChangeListener{} 
}                // public class ProCutCutLayerSetting extends AbstractCutterSetting
