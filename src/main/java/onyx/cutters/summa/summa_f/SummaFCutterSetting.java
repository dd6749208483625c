package onyx.cutters.summa.summa_f;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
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
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

/**
 * This class represents the Summa F Series cutter settings
 */
@LanguageResourceKey("cutters/summa")
public class SummaFCutterSetting extends AbstractCutterSetting
{
	/**
	 * Speed and offset limits bound the spinners in the settings panel, with values as the start
	 * values.
	 */
	private int speedMin;
	private int speedMax;
	public int speedValue;

	private double offsetMin;
	private double offsetMax;
	public double offsetValue;


	/**
	 * Vacuum choice: 1 is reverse, 2 is off, and any other value shows as normal.
	 */
	public int vacSelection;

	/**
	 * Index into the tool combo box, which the driver maps to a pen number and label.
	 */
	public int toolSelected;
	public boolean cuttingTool;

	/**
	 * Construct the Summa F Series Preference setting
	 */
	public SummaFCutterSetting()
	{
		initTransients();

		// Set the name of this configuration
		settingName = getString("default");

		// defaults
		speedMin = 1;
		speedMax = 100;
		speedValue = 30;

		offsetMin = 0;
		offsetMax = 1.5;
		offsetValue = 0.25;
	}

	/**
	 * Only the pen speed values are kept; the three cut speed arguments have no effect.
	 */
	public SummaFCutterSetting(int cutSpeedMin, int cutSpeedMax,
		int cutSpeedValue, int penSpeedMin, int penSpeedMax,
		int penSpeedValue)
	{
		this();
		this.speedMin = penSpeedMin;
		this.speedMax = penSpeedMax;
		this.speedValue = penSpeedValue;
	}

	@Override
	public void setName(final String name)
	{
		// When the call must be run on the active object's own thread, it is queued there and this
		// call returns at once; the queued call then takes the path below.
		if (activeDelegate.queueActiveMethod(new IActiveMessage()
		{
			@Override
			public void performAction()
			{	setName(name);}
		}))
			return;

		settingName = name;
		proxyManager.updateProxies();
	}

	@Override
	public JComponent createProxy(UIProperty property, UIType type)
	{return proxyManager.addProxy(new ConfigurationProxy());}

	// get the localized string with the given name
	private String getString(final String name)
	{
		return (ResourceProvider.Factory.getInstance().getString(
				this.getClass(), name));
	}

	// ------------------------------------------------------------------------
	// Configuration Proxy Private Inner Class
	// ------------------------------------------------------------------------

	@SuppressWarnings("serial")
	private class ConfigurationProxy extends JPanel implements ActionListener,
			FocusListener, ChangeListener, IVisualProxy
	{
		/**
		 * The panel is built on the first update only; later updates just reload the field values.
		 */
		boolean constructed = false;

		JSpinner offsetSpinner;
		SpinnerNumberModel offsetModel;

		JSpinner speedSpinner;
		SpinnerNumberModel speedModel;

		/**
		 * The label field for this setting
		 */
		JTextField nameField;

		/**
		 * A bit to keep track of the first focus gain
		 */
		private boolean firstTime = true;

		/**
		 * This bit keeps track of if we are in the middle of updating the
		 * section or not
		 */
		private boolean updating;

		private JRadioButton vacNormal;
		private JRadioButton vacReverse;
		private JRadioButton vacOff;
		/**
		 * construct the proxy
		 */
		public ConfigurationProxy()
		{ }

		@Override
		public JComponent getComponent()
		{return this;}

		@Override
		public void updateProxy(Object rawData)
		{
			// Set while loading values into the spinners, so stateChanged does not write those
			// same values back into the setting.
			updating = true;

			// Build the panel the first time we are called.
			if (!constructed)
			{
				// Set the layout for the panel
				this.setLayout(new BorderLayout());
				this.setOpaque(false);

				JLabel nameLabel = new JLabel(
					SummaFCutterSetting.this.getString("name"));
				nameField = new JTextField();
				nameField.getDocument().addDocumentListener(
					new LabelListener());
				nameField.addFocusListener(this);

				// put them in a panel
				JPanel namePanel = new JPanel();
				namePanel.setLayout(new BoxLayout(namePanel, 
					BoxLayout.X_AXIS));
				namePanel.add(nameLabel);
				namePanel.add(Box.createHorizontalStrut(5));
				namePanel.add(nameField);

				// @l10n
				JLabel toolLabel = new JLabel("Tool");
				toolCombo = new JComboBox();
				toolCombo.setEditable(false);
				toolCombo.addItem("Pen");
				toolCombo.addItem("Drag Knife");
				toolCombo.addItem("Cut Out Knife");
				toolCombo.addItem("Kiss Cutting Knife");
				toolCombo.addItem("Creasing Wheel");
				toolCombo.addItem("Oscillating knife");
				toolCombo.addItem("POT");
				toolCombo.addItem("V-Cut 45");
				toolCombo.addItem("V-Cut 30");
				toolCombo.addItem("V-cut 22.5");
				toolCombo.addItem("V-Cut 15");
				toolCombo.addItem("V-Cut 0");
				toolCombo.addItem("Milling");
				toolCombo.addItem("Milling Multipass");

				// Set before the listener is added, so the start value is not reported back as a
				// user choice.
				toolCombo.setSelectedIndex(toolSelected);
				toolCombo.addActionListener(this);

				JLabel offsetLabel = new JLabel(
					SummaFCutterSetting.this.getString("offset"));

				// Step 1 is larger than the whole offset range of 0 to 1.5, so the spinner arrows
				// only reach the two ends.
				offsetModel = new SpinnerNumberModel(
					offsetValue, offsetMin, offsetMax, 1);
				offsetSpinner = new JSpinner(offsetModel);
				offsetSpinner.addChangeListener(this);

				JLabel speedLabel = new JLabel(
					SummaFCutterSetting.this.getString("speed"));

				speedModel = new SpinnerNumberModel(
					speedValue, speedMin, speedMax, 1);
				speedSpinner = new JSpinner(speedModel);
				speedSpinner.addChangeListener(this);

				// make the preferred sizes match
				Dimension labelSize = offsetLabel.getPreferredSize();
				// Both sides of the max are the same label, so the size is just the offset label's
				// own preferred size.
				labelSize.width = Math.max(labelSize.width,
						offsetLabel.getPreferredSize().width);
				offsetLabel.setPreferredSize(labelSize);
				offsetLabel.setMinimumSize(labelSize);
				offsetLabel.setMaximumSize(labelSize);
				offsetLabel.setSize(labelSize);
				speedLabel.setPreferredSize(labelSize);
				speedLabel.setMinimumSize(labelSize);
				speedLabel.setMaximumSize(labelSize);
				speedLabel.setSize(labelSize);

				Dimension spinnerSize = speedSpinner.getPreferredSize();
				spinnerSize.width = Math.max(spinnerSize.width,
						speedSpinner.getPreferredSize().width);
				offsetSpinner.setPreferredSize(spinnerSize);
				offsetSpinner.setMinimumSize(spinnerSize);
				offsetSpinner.setMaximumSize(spinnerSize);
				offsetSpinner.setSize(spinnerSize);
				speedSpinner.setPreferredSize(spinnerSize);
				speedSpinner.setMinimumSize(spinnerSize);
				speedSpinner.setMaximumSize(spinnerSize);
				speedSpinner.setSize(spinnerSize);

				JPanel toolsPanel = new JPanel();
				toolsPanel.setLayout(new BoxLayout(toolsPanel, 
					BoxLayout.X_AXIS));
				toolsPanel.add(toolLabel);
				toolsPanel.add(Box.createHorizontalStrut(5));
				toolsPanel.add(toolCombo);
				toolsPanel.add(Box.createHorizontalGlue());

				JPanel offsetPanel = new JPanel();
				offsetPanel.setLayout(new BoxLayout(offsetPanel, 
					BoxLayout.X_AXIS));
				offsetPanel.add(offsetLabel);
				offsetPanel.add(Box.createHorizontalStrut(5));
				offsetPanel.add(offsetSpinner);
				offsetPanel.add(Box.createHorizontalGlue());

				JPanel speedPanel = new JPanel();
				speedPanel.setLayout(new BoxLayout(speedPanel, 
					BoxLayout.X_AXIS));
				speedPanel.add(speedLabel);
				speedPanel.add(Box.createHorizontalStrut(5));
				speedPanel.add(speedSpinner);
				speedPanel.add(Box.createHorizontalGlue());

				JPanel vacuumBox = new JPanel();
				vacuumBox.setBorder(getTitledBorder(
					SummaFCutterSetting.this.getString("vacuum")));

				vacuumBox.setLayout(new SpringLayout());
				vacuumBox.setOpaque(false);

				vacNormal = new JRadioButton(getString("vacuum_normal"));
				vacReverse = new JRadioButton(getString("vacuum_reverse"));
				vacOff = new JRadioButton(getString("vacuum_off"));

				vacuumBox.add(vacNormal);
				vacuumBox.add(vacReverse);
				vacuumBox.add(vacOff);

				// add all of the radio buttons to a group
				ButtonGroup optionGroup = new ButtonGroup();
				optionGroup.add(vacNormal);
				optionGroup.add(vacReverse);
				optionGroup.add(vacOff);

				// make sure we hear when any of the options are
				// selected/deselected
				vacNormal.addActionListener(this);
				vacReverse.addActionListener(this);
				vacOff.addActionListener(this);

				// Normal is selected first as the default, then replaced by reverse or off if
				// vacSelection asks for it.
				vacNormal.setSelected(true);

				if (vacSelection == 1)
					vacReverse.setSelected(true);
				else if (vacSelection == 2)
					vacOff.setSelected(true);

				// Three rows and one column, one per vacuum button, in the order they were added.
				LayoutUtil.makeCompactGrid(vacuumBox,
					3, 1, // rows, cols
					5, 5, // initX, initY
					3, 3); // xPad, yPad



				// Construct the settings panel
				JPanel settingsPanel = new JPanel();
				settingsPanel.setLayout(new BoxLayout(settingsPanel, 
					BoxLayout.PAGE_AXIS));

				Border etched = BorderFactory.createCompoundBorder(BorderFactory
						.createTitledBorder(SummaFCutterSetting.
							this.getString("settings")), BorderFactory
						.createEmptyBorder(5, 5, 5, 5));
				settingsPanel.setBorder(etched);
				// The tools, offset, speed and vacuum panels are shown in that order.
				settingsPanel.add(Box.createVerticalGlue());
				settingsPanel.add(toolsPanel);
				settingsPanel.add(offsetPanel);
				settingsPanel.add(speedPanel);
				settingsPanel.add(vacuumBox);
				settingsPanel.add(Box.createVerticalGlue());
				// add the two panels to the main panel, which uses
				// BorderLayout
				this.add(namePanel, BorderLayout.NORTH);
				this.add(settingsPanel, BorderLayout.CENTER);
				constructed = true;
			}
			// Load the values from the class into the fields
			nameField.setText(settingName);
			speedModel.setValue(speedValue);
			offsetModel.setValue(offsetValue);

			updating = false;
		}

		private JComboBox toolCombo;

		/**
		 * Catch when the fields in the window gain focus; the chief consequence
		 * is that the text is automatically selected for the setting name
		 * fields.
		 *
		 * @param e
		 *            the focus event
		 */
		@Override
		public void focusGained(FocusEvent e)
		{
			// Selects the name text only on the first focus, so later clicks can place the cursor
			// as usual.
			if (firstTime)
			{
				nameField.selectAll();
				firstTime = false;
			}
		}

		@SuppressWarnings("unused")
		@Override
		public void focusLost(FocusEvent e)
		{
		}

		/**
		 * Hear the tool and vacuum selections
		 *
		 * @param e
		 *            the action event
		 */
		@Override
		public void actionPerformed(ActionEvent e)
		{
			// The vacuum buttons store 0 (normal), 1 (reverse) or 2 (off) in vacSelection.
			if (e.getSource() == toolCombo)
				toolSelected = toolCombo.getSelectedIndex();
			else if (e.getSource() == vacNormal)
				vacSelection = 0;
			else if (e.getSource() == vacReverse)
				vacSelection = 1;
			else if (e.getSource() == vacOff)
				vacSelection = 2;
		}

		/**
		 * The change listener here listens to the speed and offset spinners
		 *
		 * @param event
		 *            the change event
		 */
		@Override
		public void stateChanged(ChangeEvent event)
		{
			// Ignores the change events caused by updateProxy loading values into the models.
			if (updating )
				return;

			else if (event.getSource() == speedSpinner)
				speedValue = (Integer) speedModel.getValue();
			else if (event.getSource() == offsetSpinner)
				offsetValue = (Double) offsetModel.getValue();
		}

		/**
		 * The listener that hears when the name field is updated
		 */
		private class LabelListener implements DocumentListener
		{
			@Override
			public void insertUpdate(DocumentEvent event)
			{
				// Each edit writes the whole field text straight into the setting name, without
				// going through setName.
				SummaFCutterSetting.this.settingName =
						ConfigurationProxy.this.nameField.getText();
			}

			@Override
			public void removeUpdate(DocumentEvent event)
			{
				SummaFCutterSetting.this.settingName =
						ConfigurationProxy.this.nameField.getText();
			}

			@Override
			public void changedUpdate(DocumentEvent event)
			{
				SummaFCutterSetting.this.settingName =
						ConfigurationProxy.this.nameField.getText();
			}
		}

		private Border getTitledBorder(String name)
		{
			Border b = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
			TitledBorder tb = new TitledBorder(b, name);

			Border spaced = BorderFactory.createEmptyBorder(5, 5, 5, 5);
			return BorderFactory.createCompoundBorder(tb, spaced);
		}
	}
}
