/*
 * Holds one named set of cutting parameters (speed, force, acceleration, blade offset, tool choice
 * and pattern and default flags) and builds Swing panels that edit them. Each panel is made by
 * createProxy and registered with proxyManager, and after a setter stores a value it calls
 * updateProxies so that registered panels can reload from the fields. Edits flow back through the
 * panel's listeners. Spinner changes go through the private setters, which first offer the call to
 * activeDelegate and assign only when it is not queued, while the name, tool and checkbox handlers
 * write fields directly. Each numeric value keeps its min, max and step beside it, and these are
 * applied to its spinner on every refresh.
 */
package onyx.cutters.mutohscpro;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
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
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.controls.CompTitledPane;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

public class ValueCutCutterSetting extends AbstractCutterSetting
{
	/**
	 * Each value is paired with the range and step its spinner enforces; updateProxy copies all
	 * three onto the spinner model on every refresh.
	 */
	public int speed; private int speedMin; private int speedMax; private int speedIncrement;
	public int force;	private int forceMin; private int forceMax; private int forceIncrement;
	public double acceleration; private double accelMin; private double accelMax; private double accelIncrement;
	public double offset; private double offsetMin; private double offsetMax; private double offsetIncrement;
	/**
	 * Mirrors the custom-pattern checkbox; while false, the pattern configuration button is
	 * disabled.
	 */
	public boolean Pattern;
	public double PatternDef[];
	/**
	 * Index into the tool combo's items, 0 to 8 in the order they are added in updateProxy, so
	 * reordering those items changes what stored values mean.
	 */
	public int Tool;
	public boolean PatternSpreading;
	/**
	 * When true, handleDefaults disables the speed, force, acceleration, tool and offset controls.
	 */
	public boolean UseCutterDefault;


	/**
	 * Sets the ranges and steps every instance starts with; the value fields stay at zero until
	 * the public constructor assigns them.
	 */
	private ValueCutCutterSetting()
	{
		initTransients();
		settingName = "Default";
		speedMin = 3; speedMax = 153; speedIncrement = 1;
		forceMin = 5; forceMax = 600; forceIncrement = 1;
		accelMin = 0.15; accelMax = 4.2; accelIncrement = 0.1;
		offsetMin = 0.; offsetMax = 1.0; offsetIncrement = 0.025;
		PatternDef = new double[20];
		Pattern = false;
		Tool = 0;
		PatternSpreading = false;
		UseCutterDefault = false;
	}

	public ValueCutCutterSetting(int speed, int force, double acceleration)
	{
		this();
		this.speed = speed; this.force = force; this.acceleration = acceleration;
		// 0.25 is the offset the tool handler picks for tool 0, which is the tool set here.
		offset = 0.25;
		PatternDef = new double[20];
		Pattern = false;
		Tool = 0;
		PatternSpreading = false;
		UseCutterDefault = false;
	}

	private void setSpeed(final int value)
	{
		// If queueActiveMethod returns true, the call has been handed off as a message that
		// re-enters this setter, so this invocation returns without touching the field; only a
		// call that is not queued assigns speed and refreshes the proxies.
		if (activeDelegate.queueActiveMethod(new IActiveMessage(){
			public void performAction()
			{
				ValueCutCutterSetting.this.setSpeed(value);
			}
		})) return;

		speed = value;
		proxyManager.updateProxies();
	}

	public void setSpeedConstraints(final int min, final int max, final int step)
	{
		// Same hand-off as setSpeed; the new limits reach open spinners through updateProxies,
		// which lets updateProxy reapply them.
		if (activeDelegate.queueActiveMethod(new IActiveMessage(){
			public void performAction()
			{
				ValueCutCutterSetting.this.setSpeedConstraints(min, max, step);
			}
		})) return;
		speedMin = min; speedMax = max; speedIncrement = step;
		proxyManager.updateProxies();
	}

	private void setForce(final int value)
	{
		if (activeDelegate.queueActiveMethod(new IActiveMessage(){
			public void performAction()
			{
				ValueCutCutterSetting.this.setForce(value);
			}
		}))
			return;
		force = value;
		proxyManager.updateProxies();
	}

	public void setForceConstraints(final int min, final int max, final int step)
	{
		if (activeDelegate.queueActiveMethod(new IActiveMessage(){
			public void performAction()
			{
				ValueCutCutterSetting.this.setForceConstraints(min, max, step);
			}
		}))
			return;
		forceMin = min; forceMax = max; forceIncrement = step;
		proxyManager.updateProxies();
	}

	private void setAcceleration(final double value)
	{
		if (activeDelegate.queueActiveMethod(new IActiveMessage(){
			public void performAction()
			{
				ValueCutCutterSetting.this.setAcceleration(value);
			}
		}))
			return;
		acceleration = value;
		proxyManager.updateProxies();
	}

	private void setOffset(final double value)
	{
		if (activeDelegate.queueActiveMethod(new IActiveMessage(){
			public void performAction()
			{
				ValueCutCutterSetting.this.setOffset(value);
			}
		}))
			return;
		offset = value;
		proxyManager.updateProxies();
	}

	/**
	 * Unlike the value setters, this is not routed through activeDelegate, so it assigns on
	 * whichever thread calls it.
	 */
	public void setName(String string)
	{
		settingName = string;
		proxyManager.updateProxies();
	}

	/**
	 * The prop and type arguments are ignored; each call builds a new panel, which stays empty
	 * until its first updateProxy builds the controls.
	 */
	public JComponent createProxy(UIProperty prop, UIType type)
	{
		return proxyManager.addProxy(new ConfigurationProxy());
	}

	private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, ChangeListener, IVisualProxy
	{
		/**
		 * constructed makes the control building in updateProxy run once; updating is true while
		 * updateProxy writes into the controls, so stateChanged ignores those programmatic changes
		 * instead of feeding them back through the setters.
		 */
		private boolean constructed = false;
		private boolean updating = false;
		private JTextField nameField;
		private JSpinner speedSpinner;
		private JSpinner forceSpinner;
		private JSpinner accelSpinner;
		private JSpinner offsetSpinner;
		/**
		 * Lets only the first focus of the name field select its whole text.
		 */
		private boolean firstTime = true;
		private JButton calibrateButton;
		private JComboBox toolCombo;
		private JCheckBox patternCheck;
		private JCheckBox useDefaultCheck;
		private CompTitledPane useDefaultFrame;

		public JComponent getComponent()
		{
			return(this);
		}

		public void updateProxy(Object arg)
		{
			// Set before any control is touched, because building and loading the spinners fires
			// ChangeEvents that would otherwise reach the setters.
			updating = true;
			if (!constructed)
			{
// Name field
				setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				setOpaque(false);

				nameField = new JTextField();
				nameField.getDocument().addDocumentListener(new LabelListener());
				nameField.addFocusListener(this);

				JLabel label = new JLabel(SCPROCutter.getString("name"));
				JPanel p = new JPanel();
				p.setOpaque(false);
				p.setLayout(new BorderLayout());
				p.add(label, BorderLayout.WEST);
				p.add(nameField, BorderLayout.CENTER);
				add(p);

// Main settings section
				useDefaultCheck = new JCheckBox(SCPROCutter.getString("use_cutter_defaults"));
				useDefaultCheck.addActionListener(this);
				useDefaultCheck.setToolTipText(SCPROCutter.getString("setting_custom_pattern_tip"));
				useDefaultCheck.setSelected(UseCutterDefault);
				useDefaultFrame = new CompTitledPane(useDefaultCheck);

				JPanel settingsInnerP = new JPanel();
				settingsInnerP.setLayout(new SpringLayout());
				settingsInnerP.setOpaque(false);
				JPanel settingsP = new JPanel();
				settingsP.setBorder(getTitledBorder(SCPROCutter.getString("settings")));
				settingsP.setLayout(new SpringLayout());
				settingsP.setOpaque(false);

				JPanel miscIntgP = new JPanel();
				miscIntgP.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
				miscIntgP.setLayout(new SpringLayout());
				miscIntgP.setOpaque(false);
				JPanel valueCutGroupP = new JPanel();
				valueCutGroupP.setLayout(new SpringLayout());
				valueCutGroupP.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

				// These starting models are overwritten: the value, limits and step of every
				// spinner are reloaded from the setting's fields at the end of each updateProxy.
				SpinnerNumberModel spinnerModel = new SpinnerNumberModel(100, 100, 1000, 1);
				speedSpinner = new JSpinner(spinnerModel);
				speedSpinner.addChangeListener(this);
				JLabel speedLabel = new JLabel(SCPROCutter.getString("setting_speed_name"));

				spinnerModel = new SpinnerNumberModel(20, 5, 600, 1);
				forceSpinner = new JSpinner(spinnerModel);
				forceSpinner.addChangeListener(this);
				JLabel forceLabel = new JLabel(SCPROCutter.getString("setting_force_name"));

				SpinnerNumberModel spinnerModel2 = new SpinnerNumberModel(1., 1., 8., 1.);
				accelSpinner = new JSpinner(spinnerModel2);
				accelSpinner.addChangeListener(this);
				JLabel accelLabel = new JLabel(SCPROCutter.getString("setting_acceleration_name"));

				SpinnerNumberModel spinnerModel3 = new SpinnerNumberModel(1., 1., 8., 1.);
				offsetSpinner = new JSpinner(spinnerModel3);
				offsetSpinner.addChangeListener(this);
				JLabel offsetLabel = new JLabel(SCPROCutter.getString("setting_offset_name"));

				calibrateButton = new JButton(SCPROCutter.getString("setting_configure_patterns"));
				calibrateButton.addActionListener(this);

				JLabel toolLabel = new JLabel(SCPROCutter.getString("setting_tool"));
				toolCombo = new JComboBox();
				toolCombo.addItem(SCPROCutter.getString("setting_default"));
				toolCombo.addItem(SCPROCutter.getString("setting_standard_cutter"));
				toolCombo.addItem(SCPROCutter.getString("setting_cut_through"));
				toolCombo.addItem(SCPROCutter.getString("setting_cutter_red_cap"));
				toolCombo.addItem(SCPROCutter.getString("setting_cutter_green_cap"));
				toolCombo.addItem(SCPROCutter.getString("setting_cutter_blue_cap"));
				toolCombo.addItem(SCPROCutter.getString("setting_cutter_black_cap"));
				toolCombo.addItem(SCPROCutter.getString("setting_cutter_yellow_cap"));
				toolCombo.addItem(SCPROCutter.getString("setting_pen"));
				toolCombo.setEditable(false);
				// Selecting Tool before attaching the listener means the initial selection does
				// not run actionPerformed and so does not reset the offset.
				toolCombo.setSelectedIndex(Tool);
				toolCombo.addActionListener(this);

// Custom pattern group
				patternCheck = new JCheckBox(SCPROCutter.getString("setting_custom_pattern"));
				patternCheck.addActionListener(this);
				patternCheck.setToolTipText(SCPROCutter.getString("setting_custom_pattern_tip"));
				patternCheck.setSelected(Pattern);
				calibrateButton.setEnabled(Pattern);

				valueCutGroupP.add(patternCheck);
				valueCutGroupP.add(calibrateButton);

// Compact Pattern Box
				LayoutUtil.makeCompactGrid(valueCutGroupP, 2, 1, 5, 5, 3, 3);

// Speed, force, acceleration, tool and offset (Inner Grid)
				settingsInnerP.add(speedLabel);
				settingsInnerP.add(speedSpinner);
				settingsInnerP.add(forceLabel);
				settingsInnerP.add(forceSpinner);
				settingsInnerP.add(accelLabel);
				settingsInnerP.add(accelSpinner);
				settingsInnerP.add(toolLabel);
				settingsInnerP.add(toolCombo);
				settingsInnerP.add(offsetLabel);
				settingsInnerP.add(offsetSpinner);

// Compact Settings Inner Grid
				LayoutUtil.makeCompactGrid(settingsInnerP, 5, 2, 5, 5, 3, 3);
				useDefaultFrame.getContentPane().add(settingsInnerP);

				settingsP.add(useDefaultFrame);
				settingsP.add(valueCutGroupP);

// Compact Settings Section
				LayoutUtil.makeCompactGrid(settingsP, 2, 1, 5, 5, 3, 3);
				add(Box.createVerticalStrut(5));
				add(settingsP);
				add(Box.createVerticalStrut(5));
				// Applies the current UseCutterDefault once after building; later toggles reach it
				// through actionPerformed.
				handleDefaults();
				constructed = true;
			}

// Update the controls with the current values and constraints
			nameField.setText(settingName);
			// Runs on every refresh, so changes made through the setters or the constraint methods
			// show up in each open panel.
			SpinnerNumberModel snModel = (SpinnerNumberModel)speedSpinner.getModel();
			snModel.setValue(new Integer(speed));
			snModel.setMinimum(new Integer(speedMin));
			snModel.setMaximum(new Integer(speedMax));
			snModel.setStepSize(new Integer(speedIncrement));

			snModel = (SpinnerNumberModel)forceSpinner.getModel();
			snModel.setValue(new Integer(force));
			snModel.setMinimum(new Integer(forceMin));
			snModel.setMaximum(new Integer(forceMax));
			snModel.setStepSize(new Integer(forceIncrement));


			SpinnerNumberModel snModel2 = (SpinnerNumberModel)accelSpinner.getModel();
			snModel2.setValue(new Double(acceleration));
			snModel2.setMinimum(new Double(accelMin));
			snModel2.setMaximum(new Double(accelMax));
			snModel2.setStepSize(new Double(accelIncrement));

			SpinnerNumberModel snModel3 = (SpinnerNumberModel)offsetSpinner.getModel();
			snModel3.setValue(new Double(offset));
			snModel3.setMinimum(new Double(offsetMin));
			snModel3.setMaximum(new Double(offsetMax));
			snModel3.setStepSize(new Double(offsetIncrement));
			updating = false;
		}

		private void handleDefaults()
		{
			// Only the main grid is disabled; the custom-pattern checkbox and its button keep
			// their own enabled state.
			speedSpinner.setEnabled(!UseCutterDefault);
			forceSpinner.setEnabled(!UseCutterDefault);
			accelSpinner.setEnabled(!UseCutterDefault);
			toolCombo.setEnabled(!UseCutterDefault);
			offsetSpinner.setEnabled(!UseCutterDefault);
		}

		public void stateChanged(ChangeEvent e)
		{
			if (updating)
				return;
			// The casts follow the model types: the speed and force spinners hold Integers, the
			// acceleration and offset spinners Doubles.
			if (e.getSource() == speedSpinner)
				setSpeed(((Integer)speedSpinner.getValue()).intValue());
			else
			if (e.getSource() == forceSpinner)
				setForce(((Integer)forceSpinner.getValue()).intValue());
			else
			if (e.getSource() == accelSpinner)
			{
				setAcceleration(((Double)accelSpinner.getValue()).doubleValue());
			} else
			if (e.getSource() == offsetSpinner)
			{
				setOffset(((Double)offsetSpinner.getValue()).doubleValue());
			}
		}

		public void actionPerformed(ActionEvent ae)
		{
			if (ae.getSource() == toolCombo)
			{
				// Tool is written directly without updateProxies, but the offset preset goes
				// through offsetSpinner, whose ChangeEvent reaches setOffset because updating is
				// false here; for example, picking the item at index 4 sets the spinner to 0.5 and
				// then offset to 0.5.
				Tool = toolCombo.getSelectedIndex();
				switch (Tool)
				{
					case 8:
						offsetSpinner.setValue(0.);
						break;
					case 6:
						offsetSpinner.setValue(0.175);
						break;
					case 4:
						offsetSpinner.setValue(0.5);
						break;
					case 7:
					case 5:
					case 3:
					case 2:
					case 1:
					case 0:
						offsetSpinner.setValue(0.25);
						break;
					default:
						break;
				}
			} else if (ae.getSource() == patternCheck)
			{
				// Written directly, not through activeDelegate or updateProxies.
				Pattern = patternCheck.isSelected();
				calibrateButton.setEnabled(Pattern);
			} else if (ae.getSource() == useDefaultCheck)
			{
				// Written directly like Pattern, then the main controls are enabled or disabled to
				// match.
				UseCutterDefault = useDefaultCheck.isSelected();
				handleDefaults();
			}
		}

		public void focusGained(FocusEvent e)
		{
			if (e.getSource() == nameField)
			{
				if (firstTime)
				{
					nameField.selectAll();
					firstTime = false;
				}
			}
		}

		public void focusLost(FocusEvent e)
		{
		}

		/**
		 * Etched titled frame with a 5-pixel inner margin on each side.
		 */
		private Border getTitledBorder(String text)
		{
			return BorderFactory.createCompoundBorder(
				new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), text),
				BorderFactory.createEmptyBorder(5, 5, 5, 5));
		}

		/**
		 * Copies the whole field text into settingName after every insert, removal or attribute
		 * change without calling updateProxies, so other open panels keep the old name until
		 * something else refreshes them.
		 */
		private class LabelListener implements DocumentListener
		{
			public void insertUpdate(DocumentEvent e)
			{
				settingName = ConfigurationProxy.this.nameField.getText();
			}
			public void removeUpdate(DocumentEvent e)
			{
				settingName = ConfigurationProxy.this.nameField.getText();
			}
			public void changedUpdate(DocumentEvent e)
			{
				settingName = ConfigurationProxy.this.nameField.getText();
			}
		}
	}
}
