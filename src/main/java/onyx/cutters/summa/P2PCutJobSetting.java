/*
 * Holds a cutter job setting (sheet cut-off, media rewind, flex-cut pressures and lengths, and a
 * special-load mode index) and builds the Swing panel that edits it. createProxy hands out a
 * ConfigurationProxy for the configuration UI and an empty panel for any other property. The proxy
 * builds its controls on the first updateProxy call, and each later call copies the setting's
 * fields into the controls. Action, change and document listeners write user edits straight back
 * into the outer object's public fields, so the panel and the setting share one state. The cut-off
 * and rewind boxes disable each other, and the flex-cut box enables or disables all four spinners.
 */
package onyx.cutters.summa;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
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
import onyx.core.cutter.ICutterSetting;
import onyx.cutters.languages.dmpl.DMPL;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

@LanguageResourceKey("cutters/summa")
public class P2PCutJobSetting extends AbstractCutterSetting {
	//
	//		Variables
	//
	
	//Values
	public boolean cutOffSheetValue;
	/**
	 * Set from the rewind check box; while true the panel disables the cut-off check box and
	 * label.
	 */
	public boolean rewindMediaValue;

	public int fullPressure;
	public int cutLength;
	public int flexPressure;
	public int flexLength;

	public int parameterValues;
	
	public boolean 	flexCutValue;
	/**
	 * Index into the special-load combo in the order its items are added, so 0 selects "OPOS" and
	 * 4 selects "OPOS_XY".
	 */
	public int 		OPOSValue;
	
	//Flags
	public boolean 	supportsSheetCutOff;
	
	public boolean UseCutterDefault;

	//
	//		Constructors
	//

	public P2PCutJobSetting()
	{
		// Defaults below match the initial values of the spinner models built in updateProxy: 70,
		// 30, 144 and 19.
		super();		
		
		initTransients();
		
		this.cutOffSheetValue = false;
		
		this.settingName = "Job Default";
		this.flexCutValue = false;
		
		this.fullPressure = 70;
		this.flexPressure = 30;
		this.cutLength = 144;
		this.flexLength = 19;
		
		this.rewindMediaValue = false;
		
		this.parameterValues = 1;
		this.OPOSValue = 0;
	}
	
	/**
	 * The flag decides whether the configuration panel adds the cut-off row at all; the
	 * no-argument constructor leaves it false.
	 */
	public P2PCutJobSetting(boolean hasSheetCutOff)
	{
		this();
		this.supportsSheetCutOff = hasSheetCutOff;
	}

	//
	//		Configuration Methods
	//
	
	public void initTransients()
	{
		super.initTransients();
	}
	
	/**
	 * Each configuration request builds a new proxy and registers it with the proxy manager; any
	 * other property gets a blank panel.
	 */
	public JComponent createProxy(UIProperty property, UIType type)
	{
		if(property == ICutterSetting.CONFIGURATION_UI)
			return proxyManager.addProxy(new ConfigurationProxy());

		JComponent p = new JPanel();
		return p;
	}

	private static String getString(String key)
	{
		// Strings are looked up against the SummaCutterSetting class rather than this class, so
		// keys such as "name" must exist in that resource set.
		return ResourceProvider.Factory.getInstance().getString(SummaCutterSetting.class, key);
	}
	
	/**
	 * Editing panel bound to the enclosing setting; its listeners read and write the outer fields
	 * directly.
	 */
	private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, ChangeListener, IVisualProxy
	{		

		/**
		 * Guards the one-time build in updateProxy.
		 */
		boolean constructed = false;
		private boolean updating = false;

		JTextField nameField;

		JCheckBox cutOffCheckBox;
		JCheckBox flexCutCheckBox;
		JCheckBox mediaRewindCheckBox;
		private JLabel cutOffLabel;
		private JSpinner fullPressureSpinner;
		private JSpinner cutLengthSpinner;
		private JSpinner flexPressureSpinner;
		private JSpinner flexLengthSpinner;

		/**
		 * Lets focusGained select the name text only on the first focus.
		 */
		boolean firstTime = true;
		private JComboBox oposCombo;
		private JLabel flexLabel;
		private JLabel oposLabel;
		private JLabel cutLengthLabel;
		private JLabel flexLengthLabel;
		private JLabel flexPressureLabel;
		private JLabel fullPressureLabel;
		private JLabel mediaRewindLabel;
		
		public JComponent getComponent()
		{
			return this;
		}

		@SuppressWarnings({"unchecked", "rawtypes"})
		public void updateProxy(Object arg)
		{
			// Raised for the whole build and refresh so stateChanged ignores the spinner events
			// that setValue fires from here.
			this.updating = true;
			// The controls are built only once; later calls refresh every control from the
			// fields.
			if(!constructed)
			{
				setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

				setAlignmentX(0.5f);

				JLabel nameLabel = new JLabel(getString("name"));
				nameField = new JTextField();
				nameField.getDocument().addDocumentListener(new LabelListener());
				nameField.addFocusListener(this);

				JPanel namePanel = new JPanel();
				namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.LINE_AXIS));
				namePanel.add(nameLabel);
				namePanel.add(Box.createHorizontalStrut(5));
				namePanel.add(nameField);

				add(namePanel);
				add(Box.createVerticalStrut(10));

				JPanel propPanel = new JPanel();
				propPanel.setLayout(new SpringLayout());
				// number of label/control rows added to propPanel
				int items = 0;
				JPanel cutPanel = new JPanel(); //Cutting Parameters
				cutPanel.setLayout(new SpringLayout());
				// Titled etched border from getTitledBorder, with 5 pixels of inner padding.
				cutPanel.setBorder(getTitledBorder(DMPL.getString("dmpl_flex_cut_settings")));
				cutPanel.setOpaque(false);

				int items2 = 0;
				{
					flexCutCheckBox = new JCheckBox(); 
					flexLabel = new JLabel(); 
					flexLabel.setText(DMPL.getString("dmpl_setting_flex_cut_name"));
				}

				{
					oposCombo = new JComboBox();
					oposLabel = new JLabel();
					oposLabel.setText(DMPL.getString("dmpl_setting_special_load_name"));
					oposCombo.addItem("OPOS");
					oposCombo.addItem("XY_ADJUST");
					oposCombo.addItem("XY_ALIGN");
					oposCombo.addItem("X_ALIGN");
					oposCombo.addItem("OPOS_XY");
					oposCombo.setEditable(false);
					// setSelectedIndex throws IllegalArgumentException for an index below -1 or
					// past the last of the five items.
					oposCombo.setSelectedIndex(OPOSValue);
					oposCombo.addActionListener(this);
					propPanel.add(oposLabel);
					propPanel.add(oposCombo);
					items ++;
				}

				{
					cutOffLabel = new JLabel(getString("cut_off_media_name"));
					cutOffCheckBox = new JCheckBox();
					cutOffCheckBox.addActionListener(this);
					// Without sheet cut-off support the check box is still created, and its
					// listener set, but it is never added to the panel or counted in items.
					if (supportsSheetCutOff)
					{
						propPanel.add(cutOffLabel);
						propPanel.add(cutOffCheckBox);
						// Starting enable states reflect the mutual exclusion: a rewind setting
						// disables cut-off, and a cut-off setting disables rewind.
						cutOffCheckBox.setEnabled(!rewindMediaValue);
						cutOffLabel.setEnabled(!rewindMediaValue);
						items ++;
					}
					
					mediaRewindLabel = new JLabel(getString("rewind_media_name"));
					mediaRewindCheckBox = new JCheckBox();
					mediaRewindCheckBox.addActionListener(this);
					{
						propPanel.add(mediaRewindLabel);
						propPanel.add(mediaRewindCheckBox);
						mediaRewindCheckBox.setEnabled(!cutOffSheetValue);
						mediaRewindLabel.setEnabled(!cutOffSheetValue);
						items++;
					}
					
				}
				
				
				// This label and the spinner labels below use fixed English text instead of
				// resource lookups.
				JLabel flexCutCheckBoxSettingLabel = new JLabel("Enable Flex-Cut");
				flexCutCheckBox = new JCheckBox();
				flexCutCheckBox.addActionListener(this);
				flexCutCheckBox.setSelected(flexCutValue);
				
				// Arguments are initial value, minimum, maximum and step; the values are Integers,
				// which is why the listeners can cast getValue() to Integer.
				SpinnerNumberModel cutLengthModel = new SpinnerNumberModel(144, 10, 10000, 10);
				this.cutLengthSpinner = new JSpinner(cutLengthModel);
				this.cutLengthSpinner.addChangeListener(this);
				this.cutLengthLabel = new JLabel("Cut Length");
				this.cutLengthSpinner.setValue(cutLength);
				
				SpinnerNumberModel flexLengthModel = new SpinnerNumberModel(19, 10, 10000, 10);
				this.flexLengthSpinner = new JSpinner(flexLengthModel);
				this.flexLengthSpinner.addChangeListener(this);
				this.flexLengthLabel = new JLabel("Flex Length");
				this.flexLengthSpinner.setValue(flexLength);

				SpinnerNumberModel flexPressureModel = new SpinnerNumberModel(30, 0, 600, 10);
				this.flexPressureSpinner = new JSpinner(flexPressureModel);
				this.flexPressureSpinner.addChangeListener(this);
				this.flexPressureLabel = new JLabel("Flex Pressure");
				this.flexPressureSpinner.setValue(flexPressure);

				SpinnerNumberModel fullPressureModel = new SpinnerNumberModel(70, 0, 600, 10);
				this.fullPressureSpinner = new JSpinner(fullPressureModel);
				this.fullPressureSpinner.addChangeListener(this);
				this.fullPressureLabel = new JLabel("Full Pressure");
				this.fullPressureSpinner.setValue(fullPressure);
				
				JPanel cutParamPanel = new JPanel();
				cutParamPanel.setLayout(new SpringLayout());
				cutParamPanel.setOpaque(false);

				
				cutParamPanel.add(this.fullPressureLabel);
				cutParamPanel.add(this.fullPressureSpinner);
				
				cutParamPanel.add(this.cutLengthLabel);
				cutParamPanel.add(this.cutLengthSpinner);				
				// One row of four cells: pressure label, pressure spinner, length label, length
				// spinner.
				LayoutUtil.makeCompactGrid(cutParamPanel, 1, 4, 5, 5, 3, 3);
								
				JPanel flexParamPanel = new JPanel();
				flexParamPanel.setLayout(new SpringLayout());
				flexParamPanel.setOpaque(false);
				
				flexParamPanel.add(this.flexPressureLabel);
				flexParamPanel.add(this.flexPressureSpinner);
				
				flexParamPanel.add(this.flexLengthLabel);
				flexParamPanel.add(this.flexLengthSpinner);
				LayoutUtil.makeCompactGrid(flexParamPanel, 1, 4, 5, 5, 3, 3);
				
				JPanel flexCutEnablePanel = new JPanel();
				flexCutEnablePanel.setLayout(new SpringLayout());
				flexCutEnablePanel.setOpaque(false);
				
				flexCutEnablePanel.add(flexCutCheckBoxSettingLabel);
				flexCutEnablePanel.add(flexCutCheckBox);
				LayoutUtil.makeCompactGrid(flexCutEnablePanel, 1, 2, 5, 5, 3, 3);
				
				cutPanel.add(flexCutEnablePanel);
				cutPanel.add(cutParamPanel);
				cutPanel.add(flexParamPanel);
				
				// Stacks the enable row, the full-cut row and the flex row vertically in one
				// column.
				LayoutUtil.makeCompactGrid(cutPanel, 3, 1, 5, 5, 3, 3);
	
				//						panel, rows, cols, initX, initY, xPad, yPad
				LayoutUtil.makeCompactGrid(propPanel, items, 2, 5, 5, 3, 3);
				propPanel.setOpaque(false);
				
				JPanel mainPanel = new JPanel();
				mainPanel.setLayout(new SpringLayout());
				mainPanel.setOpaque(false);

				mainPanel.add(propPanel);
				mainPanel.add(cutPanel);

				LayoutUtil.makeCompactGrid(mainPanel, 2, 1, 5, 5, 3, 3);

				JPanel wrapper = new JPanel();
				wrapper.setOpaque(false);
				wrapper.setLayout(new BoxLayout(wrapper, BoxLayout.LINE_AXIS));
				// Glue on both sides centers mainPanel horizontally inside the page-axis layout.
				wrapper.add(Box.createHorizontalGlue());
				wrapper.add(mainPanel);
				wrapper.add(Box.createHorizontalGlue());
				
				// give the properties panel and the name field the same width
				int propertiesWidth = Math.max(propPanel.getPreferredSize().width, nameField.getPreferredSize().width);
				
				Dimension propertiesPanelSize = propPanel.getPreferredSize();
				propertiesPanelSize.width = propertiesWidth;
				// Pinning minimum and maximum to the preferred size stops BoxLayout from
				// stretching the panel past the shared width.
				propPanel.setSize(propertiesPanelSize);
				propPanel.setMaximumSize(propertiesPanelSize);
				propPanel.setMinimumSize(propertiesPanelSize);
				
				Dimension nameFieldSize = nameField.getPreferredSize();
				nameFieldSize.width = propertiesWidth;
				nameField.setSize(nameFieldSize);
				nameField.setMaximumSize(nameFieldSize);
				nameField.setMinimumSize(nameFieldSize);
				
				add(wrapper);

				this.constructed = true;
			}				

			// setText fires the document listener, which writes the same text back into
			// settingName.
			nameField.setText(settingName);
					
			// The cut-off box exists after construction even when sheet cut-off is unsupported,
			// since it is created either way.
			if(this.cutOffCheckBox != null)
			{
				this.cutOffCheckBox.setSelected(cutOffSheetValue);
			}

			this.mediaRewindCheckBox.setSelected(rewindMediaValue);
			this.flexCutCheckBox.setSelected(flexCutValue);
			this.cutLengthSpinner.setValue(cutLength);
			this.flexLengthSpinner.setValue(flexLength);
			this.flexPressureSpinner.setValue(flexPressure);
			this.fullPressureSpinner.setValue(fullPressure);
			this.oposCombo.setSelectedIndex(OPOSValue);
			// Brings the spinner and label enable states in line with the flex-cut value just
			// loaded.
			enableFlexControls();
			this.updating = false;
		}

		public void focusGained(FocusEvent fe)
		{
			// Selecting all on the first focus lets the user replace the default name, such as
			// "Job Default", by typing.
			if (firstTime)
			{
				nameField.selectAll();
				firstTime = false;
			}
		}

		public void focusLost(FocusEvent fe) {}

		public void actionPerformed(ActionEvent ae)
		{
			if ((ae.getSource()==this.cutOffCheckBox) && this.cutOffCheckBox != null)
			{
				// Cut-off and rewind disable each other; ticking cut-off greys out the rewind box
				// and label.
				cutOffSheetValue = this.cutOffCheckBox.isSelected();
				
				this.mediaRewindCheckBox.setEnabled(!cutOffSheetValue);
				this.mediaRewindLabel.setEnabled(!cutOffSheetValue);
			}
			if(ae.getSource() == mediaRewindCheckBox)
			{
				rewindMediaValue = mediaRewindCheckBox.isSelected();
				// Re-enables the cut-off box only when rewind is cleared and sheet cut-off is
				// supported.
				this.cutOffCheckBox.setEnabled(!rewindMediaValue && supportsSheetCutOff);
				this.cutOffLabel.setEnabled(!rewindMediaValue && supportsSheetCutOff);
			}
			if(ae.getSource() == flexCutCheckBox)
			{
				flexCutValue = this.flexCutCheckBox.isSelected();
				enableFlexControls();
				
				// Toggling flex cut also copies all four spinner values into the fields, along
				// with stateChanged's per-spinner updates.
				flexLength = (Integer) this.flexLengthSpinner.getValue();
				flexPressure = (Integer) this.flexPressureSpinner.getValue();
				cutLength =   (Integer) this.cutLengthSpinner.getValue();
				fullPressure = (Integer) this.fullPressureSpinner.getValue();
			}

			if(ae.getSource() == oposCombo)
			{
				// Stores the selected position, not the item text.
				OPOSValue =  oposCombo.getSelectedIndex();
			}
		}

		public void stateChanged(ChangeEvent e)
		{
			// Skips events raised while updateProxy is setting values, so only user edits reach
			// the fields.
			if(this.updating)
				return;		

			if(e.getSource() == flexLengthSpinner)
			{
				flexLength = (Integer) this.flexLengthSpinner.getValue();
			}

			if(e.getSource() == flexPressureSpinner)
			{
				flexPressure = (Integer) this.flexPressureSpinner.getValue();
			}

			if(e.getSource() ==   cutLengthSpinner)
			{
				cutLength = (Integer) this.cutLengthSpinner.getValue();
			}

			if(e.getSource() == fullPressureSpinner)
			{
				fullPressure = (Integer) this.fullPressureSpinner.getValue();
			}
		}

		private Border getTitledBorder(String title)
		{
			// Compound border: a lowered etched line carrying the title outside, and a 5-pixel
			// empty margin inside.
			return BorderFactory.createCompoundBorder(
					  new TitledBorder(
										  BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), title),
					  BorderFactory.createEmptyBorder(5,5,5,5));
		}
				
		/**
		 * Copies the whole text field into settingName on every insert, removal or attribute
		 * change, so the name is kept current without waiting for focus loss.
		 */
		private class LabelListener implements DocumentListener
		{
			public void insertUpdate(DocumentEvent de)
			{
				P2PCutJobSetting.this.settingName = nameField.getText();
			}

			public void removeUpdate(DocumentEvent de)
			{
				P2PCutJobSetting.this.settingName = nameField.getText();
			}

			public void changedUpdate(DocumentEvent de)
			{
				P2PCutJobSetting.this.settingName = nameField.getText();
			}
		} // class LabelListener
		
			/**
			 * All four spinners and their labels, including full pressure and cut length, follow
			 * flexCutValue; with flex cut off none of them can be edited.
			 */
			private void enableFlexControls()
			{
				//Cut Length
				this.cutLengthSpinner
				.setEnabled(flexCutValue);
					
				//Flex Pressure
				this.flexPressureSpinner
				.setEnabled(flexCutValue);
					
				//Flex Length
				this.flexLengthSpinner
				.setEnabled(flexCutValue);
				
				//Full Pressure
				this.fullPressureSpinner
				.setEnabled(flexCutValue);
				
				
				this.cutLengthLabel.setEnabled
				(flexCutValue);
				this.flexPressureLabel.setEnabled
				(flexCutValue);
				this.flexLengthLabel.setEnabled
				(flexCutValue);
				this.fullPressureLabel.setEnabled
				(flexCutValue);
				
			}
	} //private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, ChangeListener, IVisualProxy
} //class P2PCutJobSetting extends AbstractCutterSetting
