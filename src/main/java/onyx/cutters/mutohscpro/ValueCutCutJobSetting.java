/*
 * Holds one cutting job setting (speed, force, acceleration, tool index, pattern and default
 * flags) and builds Swing panels that edit it. The numeric setters first pass themselves to
 * activeDelegate.queueActiveMethod; when that returns true they return at once, and the queued
 * message calls the same setter again with the same argument when performed. Otherwise they assign
 * the field and call proxyManager.updateProxies so every registered panel refreshes. Each
 * ConfigurationProxy builds its widgets on its first updateProxy call, then copies the fields and
 * their min, max and step values into the spinner models, with the updating flag stopping those
 * programmatic changes from looping back through stateChanged.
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

public class ValueCutCutJobSetting extends AbstractCutterSetting {

	/**
	 * Current speed; speedMin, speedMax and speedIncrement become the speed spinner's bounds and
	 * step on each refresh.
	 */
	public int speed;

	private int speedMin;

	private int speedMax;

	private int speedIncrement;

	public int force;

	private int forceMin;

	private int forceMax;

	private int forceIncrement;

	public double acceleration;

	private double accelMin;

	private double accelMax;

	private double accelIncrement;

	public boolean Pattern;

	/**
	 * Sized to 20 entries by both constructors; nothing in this class reads or writes its
	 * elements.
	 */
	public double[] PatternDef;

	/**
	 * Index into the tool combo box: 0 to 2 are the named entries, 3 to 8 the numbered tools.
	 */
	public int Tool;

	public boolean PatternSpreading;

	public boolean UseCutterDefault;

	/**
	 * Sets the constraint defaults that updateProxy later loads into the spinners, replacing the
	 * different bounds the spinner models are created with; speed, force and acceleration stay at
	 * zero unless the public constructor assigns them.
	 */
	private ValueCutCutJobSetting() {
		super();
		initTransients();
		this.settingName = "Default";
		this.speedMin = 10;
		this.speedMax = 100;
		this.speedIncrement = 1;
		this.forceMin = 20;
		this.forceMax = 450;
		this.forceIncrement = 1;
		this.accelMin = 0.1;
		this.accelMax = 2.5;
		this.accelIncrement = 0.1;
		this.PatternDef = new double[20];
		this.Pattern = false;
		this.Tool = 0;
		this.PatternSpreading = false;
		this.UseCutterDefault = false;
	}

	/**
	 * Runs the private constructor for names and constraints, then stores the given values as they
	 * are, with no check against the min and max ranges.
	 */
	public ValueCutCutJobSetting(int speed, int force, double acceleration) {
		this();
		this.speed = speed;
		this.force = force;
		this.acceleration = acceleration;
		this.PatternDef = new double[20];
		this.Pattern = false;
		this.Tool = 0;
		this.PatternSpreading = false;
		this.UseCutterDefault = false;
	}

	/**
	 * Called from stateChanged when the speed spinner moves; the final parameter lets the
	 * anonymous message repeat the call with the same value.
	 */
	private void setSpeed(final int speed) {

		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			public void performAction() {
				setSpeed(speed);
			}
		}))
			return;

		this.speed = speed;
		proxyManager.updateProxies();
	}

	/**
	 * Replaces the speed bounds and step, for example (10, 100, 1), and updateProxies pushes them
	 * into every open panel's spinner model.
	 */
	public void setSpeedConstraints(final int min, final int max,
			final int increment) {

		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			public void performAction() {
				setSpeedConstraints(min, max, increment);
			}
		}))
			return;

		speedMin = min;
		speedMax = max;
		speedIncrement = increment;
		proxyManager.updateProxies();
	}

	private void setForce(final int force) {

		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			public void performAction() {
				setForce(force);
			}
		}))
			return;

		this.force = force;
		proxyManager.updateProxies();
	}

	public void setForceConstraints(final int min, final int max,
			final int increment) {

		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			public void performAction() {
				setForceConstraints(min, max, increment);
			}
		}))
			return;

		forceMin = min;
		forceMax = max;
		forceIncrement = increment;
		proxyManager.updateProxies();
	}

	private void setAcceleration(final double acceleration) {

		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			public void performAction() {
				setAcceleration(acceleration);
			}
		}))
			return;

		this.acceleration = acceleration;
		proxyManager.updateProxies();
	}

	/**
	 * Unlike the numeric setters, this writes settingName directly without going through
	 * activeDelegate.
	 */
	public void setName(String name) {
		this.settingName = name;
		proxyManager.updateProxies();
	}

	/**
	 * Both arguments are ignored; every call creates a new panel and registers it with
	 * proxyManager, which returns the component.
	 */
	public JComponent createProxy(UIProperty property, UIType conversionType) {
		return proxyManager.addProxy(new ConfigurationProxy());
	}

	private class ConfigurationProxy extends JPanel implements ActionListener,
			FocusListener, ChangeListener, IVisualProxy {

		/**
		 * Guards the one-time widget construction in updateProxy.
		 */
		private boolean constructed = false;

		/**
		 * True while updateProxy writes to the spinner models, so the ChangeEvents those writes
		 * fire are ignored in stateChanged.
		 */
		private boolean updating = false;

		private JTextField nameField;

		private JSpinner speedSpinner;

		private JSpinner forceSpinner;

		private JSpinner accelSpinner;

		/**
		 * Lets focusGained select the name text only on the first focus of this panel.
		 */
		private boolean firstTime = true;

		private JButton calibrateButton;

		private JComboBox toolCombo;

		private JCheckBox patternCheck;

		private JCheckBox useDefaultCheck;

		private CompTitledPane useDefaultFrame;

		public JComponent getComponent() {
			return this;
		}

		public void updateProxy(Object arg) {
			updating = true;

			// Widgets are built only on the first refresh; later calls skip to copying field
			// values into them.
			if (!constructed) {
				setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				setOpaque(false);

				nameField = new JTextField();
				// Every edit to the name text writes settingName immediately, without calling
				// updateProxies.
				nameField.getDocument().addDocumentListener(
						new LabelListener());
				nameField.addFocusListener(this);

				JLabel nameLabel = new JLabel(SCPROCutter.getString("name"));

				JPanel namePanel = new JPanel();
				namePanel.setOpaque(false);
				namePanel.setLayout(new BorderLayout());
				namePanel.add(nameLabel, BorderLayout.WEST);
				namePanel.add(nameField, BorderLayout.CENTER);
				add(namePanel);

				// Default
				useDefaultCheck = new JCheckBox(SCPROCutter
						.getString("use_cutter_defaults"));
				useDefaultCheck.addActionListener(this);
				useDefaultCheck.setToolTipText(SCPROCutter
						.getString("setting_custom_pattern_tip"));
				// The action listener is already attached, but setSelected does not fire an
				// ActionEvent, so UseCutterDefault is not rewritten here.
				useDefaultCheck.setSelected(UseCutterDefault);

				useDefaultFrame = new CompTitledPane(useDefaultCheck);
				// Setup

				JPanel setupPanel = new JPanel();
				setupPanel.setLayout(new SpringLayout());
				setupPanel.setOpaque(false);

				JPanel setupContainer = new JPanel();
				setupContainer.setBorder(getTitledBorder(SCPROCutter
						.getString("settings")));
				setupContainer.setLayout(new SpringLayout());
				setupContainer.setOpaque(false);

				JPanel optionsPanel = new JPanel();
				optionsPanel.setBorder(BorderFactory
						.createEtchedBorder(EtchedBorder.LOWERED));
				optionsPanel.setLayout(new SpringLayout());
				optionsPanel.setOpaque(false);

				JPanel pattPanel = new JPanel();
				pattPanel.setLayout(new SpringLayout());
				pattPanel.setBorder(BorderFactory
						.createEtchedBorder(EtchedBorder.LOWERED));

				// These initial bounds are temporary: the refresh code below overwrites value,
				// minimum, maximum and step from the setting's fields.
				SpinnerNumberModel speedModel = new SpinnerNumberModel(100, 100,
						1000, 1);
				speedSpinner = new JSpinner(speedModel);
				speedSpinner.addChangeListener(this);
				JLabel speedLabel = new JLabel(SCPROCutter
						.getString("setting_speed_name"));

				SpinnerNumberModel forceModel = new SpinnerNumberModel(20, 20,
						600, 1);
				forceSpinner = new JSpinner(forceModel);
				forceSpinner.addChangeListener(this);
				JLabel forceLabel = new JLabel(SCPROCutter
						.getString("setting_force_name"));

				SpinnerNumberModel accelModel = new SpinnerNumberModel(1.0, 1.0, 8.0, 1.0);
				accelSpinner = new JSpinner(accelModel);
				accelSpinner.addChangeListener(this);

				JLabel accelLabel = new JLabel(SCPROCutter
						.getString("setting_acceleration_name"));

				calibrateButton = new JButton(SCPROCutter
						.getString("setting_configure_patterns"));
				calibrateButton.addActionListener(this);

				JLabel toolLabel = new JLabel(SCPROCutter
						.getString("setting_tool"));

				toolCombo = new JComboBox();
				toolCombo.addItem(SCPROCutter.getString("setting_default"));
				toolCombo.addItem(SCPROCutter
						.getString("setting_standard_cutter"));
				toolCombo.addItem(SCPROCutter.getString("setting_cut_through"));

				toolCombo.setEditable(false);

				String tool_string = SCPROCutter.getString("setting_tool");
				// Adds six numbered entries at indices 3 to 8, so the index matches the number;
				// for example the entry ending in 5 sits at index 5 and stores Tool = 5.
				for (int i = 3; i <= 8; i++)
					toolCombo.addItem(tool_string + " " + i);

				// Done before adding the listener so the initial selection does not reach
				// actionPerformed; JComboBox throws IllegalArgumentException if Tool is outside 0
				// to 8.
				toolCombo.setSelectedIndex(Tool);

				toolCombo.addActionListener(this);

				patternCheck = new JCheckBox(SCPROCutter
						.getString("setting_custom_pattern"));
				patternCheck.addActionListener(this);
				patternCheck.setToolTipText(SCPROCutter
						.getString("setting_custom_pattern_tip"));
				patternCheck.setSelected(Pattern);
				// The configure button is usable only while the custom pattern box is checked.
				calibrateButton.setEnabled(Pattern);
				pattPanel.add(patternCheck);
				pattPanel.add(calibrateButton);

				LayoutUtil.makeCompactGrid(pattPanel, 2, 1, 5, 5, // init x,y
						3, 3); // pad x,y

				setupPanel.add(speedLabel);
				setupPanel.add(speedSpinner);
				setupPanel.add(forceLabel);
				setupPanel.add(forceSpinner);
				setupPanel.add(accelLabel);
				setupPanel.add(accelSpinner);
				setupPanel.add(toolLabel);
				setupPanel.add(toolCombo);

				// Lays the eight components out as four label and control rows in the order added.
				LayoutUtil.makeCompactGrid(setupPanel, 4, 2, 5, 5, // init x,y
						3, 3); // pad x,y

				useDefaultFrame.getContentPane().add(setupPanel);
				optionsPanel.add(useDefaultFrame);
				optionsPanel.add(pattPanel);
				LayoutUtil.makeCompactGrid(optionsPanel, 2, 1, 5, 5, // init x,y
						3, 3); // pad x,y
				add(Box.createVerticalStrut(5));
				add(optionsPanel);
				
				add(Box.createVerticalStrut(5));

				// Applies the stored UseCutterDefault state to the new controls before the first
				// refresh.
				handleDefaults();

				constructed = true;
			}

			// Setting the text fires LabelListener, which writes the same name back into
			// settingName.
			nameField.setText(settingName);

			SpinnerNumberModel speedModel = (SpinnerNumberModel) speedSpinner
					.getModel();
			// Each model setter fires a ChangeEvent into stateChanged, which returns early because
			// updating is still true.
			speedModel.setValue(new Integer(speed));
			speedModel.setMinimum(new Integer(speedMin));
			speedModel.setMaximum(new Integer(speedMax));
			speedModel.setStepSize(new Integer(speedIncrement));

			SpinnerNumberModel forceModel = (SpinnerNumberModel) forceSpinner
					.getModel();
			forceModel.setValue(new Integer(force));
			forceModel.setMinimum(new Integer(forceMin));
			forceModel.setMaximum(new Integer(forceMax));
			forceModel.setStepSize(new Integer(forceIncrement));

			SpinnerNumberModel accelModel = (SpinnerNumberModel) accelSpinner
					.getModel();
			accelModel.setValue(new Double(acceleration));
			accelModel.setMinimum(new Double(accelMin));
			accelModel.setMaximum(new Double(accelMax));
			accelModel.setStepSize(new Double(accelIncrement));

			updating = false;
		}

		private void handleDefaults(){
			// Cutter defaults disable the three spinners and the tool combo; the name field and
			// pattern controls stay enabled.
			speedSpinner.setEnabled(!UseCutterDefault);
			forceSpinner.setEnabled(!UseCutterDefault);
			accelSpinner.setEnabled(!UseCutterDefault);
			toolCombo.setEnabled(!UseCutterDefault);
		}

		public void stateChanged(ChangeEvent e) {
			if (updating)
				return;

			if (e.getSource() == speedSpinner) {
				// The casts match the model types: the speed and force models hold Integer, the
				// acceleration model holds Double.
				setSpeed(((Integer) speedSpinner.getValue()).intValue());
			} else if (e.getSource() == forceSpinner) {
				setForce(((Integer) forceSpinner.getValue()).intValue());
			} else if (e.getSource() == accelSpinner) {
				setAcceleration(((Double) accelSpinner.getValue())
						.doubleValue());
			}
		}

		/**
		 * These fields are written directly, without activeDelegate or updateProxies, so other
		 * open panels for the same setting are not refreshed.
		 */
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == toolCombo) {
				Tool = toolCombo.getSelectedIndex();
			} else if (e.getSource() == patternCheck) {
				Pattern = patternCheck.isSelected();
				calibrateButton.setEnabled(Pattern);
			} else if (e.getSource() == useDefaultCheck) {
				UseCutterDefault = useDefaultCheck.isSelected();
				handleDefaults();
			}
		}

		public void focusGained(FocusEvent e) {
			if (e.getSource() == nameField && firstTime) {
				nameField.selectAll();
				firstTime = false;
			}
		}

		public void focusLost(FocusEvent e) {
			return;
		}

		/**
		 * Wraps an etched titled border around a 5 pixel empty inset.
		 */
		private Border getTitledBorder(String name) {
			return BorderFactory.createCompoundBorder(new TitledBorder(
					BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
					name), BorderFactory.createEmptyBorder(5, 5, 5, 5));
		}

		/**
		 * All three document callbacks copy the full field text, so inserts, removals and
		 * attribute changes all leave settingName equal to the field.
		 */
		private class LabelListener implements DocumentListener {
			public void insertUpdate(DocumentEvent e) {
				ValueCutCutJobSetting.this.settingName = nameField.getText();
			}

			public void removeUpdate(DocumentEvent e) {
				ValueCutCutJobSetting.this.settingName = nameField.getText();
			}

			public void changedUpdate(DocumentEvent e) {
				ValueCutCutJobSetting.this.settingName = nameField.getText();
			}
		}
	}
}
