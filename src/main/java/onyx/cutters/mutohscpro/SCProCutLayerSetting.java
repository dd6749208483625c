/*
 * Holds one named SC Pro cut setting: speed, force and acceleration values, each with a min, max
 * and step, plus a tool index, a custom-pattern flag with its PatternDef array, and a
 * use-cutter-defaults flag. Users edit it through a Swing panel built by createProxy and
 * registered with proxyManager. Spinner changes go through private setters that first offer a
 * message to activeDelegate.queueActiveMethod. When that call returns true the setter returns at
 * once, and the message's performAction re-enters the same setter. Otherwise the setter stores the
 * value and calls updateProxies. updateProxy builds the panel on first use, then copies values and
 * constraints into the spinners.
 */
package onyx.cutters.mutohscpro;

import javax.swing.Box;

/**
 * This class represents a single configuration set for the SC Pro cutter. It
 * implements a proxy for editing the configuration and holds the values used
 * when cutting.
 */
@SuppressWarnings("serial")
public class SCProCutLayerSetting
		extends
		onyx.core.cutter.AbstractCutterSetting {

	/**
	 * Index into the proxy's tool combo: 0 is the default entry, 1 the standard cutter, 2
	 * cut-through, and 3 to 8 the "tool N" entries, whose label number equals the index.
	 */
	public int Tool;

	/**
	 * When true the proxy disables the speed, force and acceleration spinners and the tool combo;
	 * the stored values are kept.
	 */
	public boolean UseCutterDefault;

	public double acceleration;

	/**
	 * Lower bound copied into the speed spinner model on every updateProxy call, like the other
	 * min, max and increment fields.
	 */
	private int speedMin;

	private int speedIncrement;

	/** Speed constraints */
	private int speedMax;

	public int speed;

	private int forceIncrement;

	private int forceMax;

	private int forceMin;

	public int force;

	private double accelIncrement;

	private double accelMax;

	private double accelMin;

	/**
	 * Both constructors create this array with 20 entries, all zero.
	 */
	public double PatternDef[];

	/**
	 * Also controls whether the proxy's pattern-configuration button is enabled.
	 */
	public boolean Pattern;

	public boolean PatternSpreading;

	/**
	 * Sets up the default name and constraints.
	 */
	private SCProCutLayerSetting() {
		initTransients();

		// Defaults give a speed range of 10..100 in steps of 1, force 20..450 in steps of 1, and
		// acceleration 0.1..2.5 in steps of 0.1.
		settingName = "Default";
		speedMin = 10;
		speedMax = 100;
		speedIncrement = 1;
		forceMin = 20;
		forceMax = 450;
		forceIncrement = 1;
		accelMin = 0.1;
		accelMax = 2.5;
		accelIncrement = 0.1;

		PatternDef = new double[20];
		Pattern = false;

		Tool = 0;

		PatternSpreading = false;
		UseCutterDefault = false;
	}

	/**
	 * Construct a new setting from a particular set of values.
	 * 
	 * @param speed
	 *            The speed.
	 * @param force
	 *            The force.
	 * @param acceleration
	 *            The acceleration.
	 */
	public SCProCutLayerSetting(int speed, int force, double acceleration) {
		this();
		this.speed = speed;
		this.force = force;
		this.acceleration = acceleration;

		// Repeats the no-argument constructor's defaults, so PatternDef is replaced by a new
		// zeroed 20-entry array.
		PatternDef = new double[20];
		Pattern = false;

		Tool = 0;

		PatternSpreading = false;
		UseCutterDefault = false;
	}

	/**
	 * Set the speed value.
	 * 
	 * @param value
	 *            The new speed.
	 */
	private void setSpeed(final int value) {
		// When queueActiveMethod returns true the call has been handed off as a message whose
		// performAction calls setSpeed again, so this invocation stops here.
		if (activeDelegate
				.queueActiveMethod(new onyx.framework.activeobject.IActiveMessage() {
					@Override
					public void performAction() {
						SCProCutLayerSetting.this.setSpeed(value);
					}
				})) {return;}
		// The value is not checked against speedMin or speedMax here; only the spinner model
		// bounds the user's input.
		speed = value;
		proxyManager.updateProxies();
	}

	/**
	 * Set the constraints for speed.
	 * 
	 * @param min
	 *            The minimum speed.
	 * @param max
	 *            The maximum speed
	 * @param step
	 *            The increment between allowable values
	 */
	public void setSpeedConstraints(final int min, final int max,
			final int step) {
		if (activeDelegate
				.queueActiveMethod(new onyx.framework.activeobject.IActiveMessage() {
					@Override
					public void performAction() {
						SCProCutLayerSetting.this.setSpeedConstraints(min, max,
								step);
					}
				})) {return;}
		// The values are stored as given, without checking that min <= max or step > 0; the
		// spinner receives them on the next updateProxy.
		speedMin = min;
		speedMax = max;
		speedIncrement = step;
		proxyManager.updateProxies();
	}

	/**
	 * Set the force value.
	 * 
	 * @param value
	 *            the force value.
	 */
	private void setForce(final int value) {
		if (activeDelegate
				.queueActiveMethod(new onyx.framework.activeobject.IActiveMessage() {
					@Override
					public void performAction() {
						SCProCutLayerSetting.this.setForce(value);
					}
				})) {return;}
		force = value;
		proxyManager.updateProxies();
	}

	/**
	 * Set the force constraints
	 * 
	 * @param min
	 *            Minimum force
	 * @param max
	 *            Maximum force
	 * @param step
	 *            Increment between allowable values for force
	 */
	public void setForceConstraints(final int min, final int max, final int step) {
		if (activeDelegate
				.queueActiveMethod(new onyx.framework.activeobject.IActiveMessage() {
					@Override
					public void performAction() {
						SCProCutLayerSetting.this.setForceConstraints(min, max,
								step);
					}
				})) {return;}
		forceMin = min;
		forceMax = max;
		forceIncrement = step;
		proxyManager.updateProxies();
	}

	/**
	 * Set the acceleration value.
	 * 
	 * @param value
	 *            The new acceleration value.
	 */
	private void setAcceleration(final double value) {
		if (activeDelegate
				.queueActiveMethod(new onyx.framework.activeobject.IActiveMessage() {
					@Override
					public void performAction() {
						SCProCutLayerSetting.this.setAcceleration(value);
					}
				})) {return;}
		acceleration = value;
		proxyManager.updateProxies();
	}

	/**
	 * Set the name of the object.
	 */
	@Override
	public void setName(String settingName) {
		// Unlike the value setters, this writes directly without going through activeDelegate,
		// then refreshes every registered proxy.
		this.settingName = settingName;
		proxyManager.updateProxies();
	}

	/**
	 * Create a proxy for this object. This proxy will allow the user to edit
	 * the values associated with this configuration.
	 * 
	 * @param property
	 *            Unused.
	 * @param type
	 *            Unused.
	 * @return Returns a new proxy for this object.
	 */
	@Override
	public javax.swing.JComponent createProxy(
			onyx.framework.ui.UIProperty property, onyx.framework.ui.UIType type) {
		// Registering through proxyManager lets later updateProxies calls refresh this panel along
		// with any other panels for the same setting.
		return proxyManager.addProxy(new ConfigurationProxy());
	}

	/**
	 * The actual implemenation of the proxy class. Changes made by the user
	 * are written back to the enclosing setting.
	 */
	private class ConfigurationProxy extends javax.swing.JPanel
			implements java.awt.event.ActionListener,
			java.awt.event.FocusListener, javax.swing.event.ChangeListener,
			onyx.framework.ui.IVisualProxy {
		/**
		 * Guards the one-time construction of the panel's child components inside updateProxy.
		 */
		private boolean constructed = false;

		/**
		 * Set while updateProxy pushes values into the spinners, so stateChanged ignores the
		 * change events this causes instead of writing them back through the setters.
		 */
		private boolean updating = false;

		private javax.swing.JTextField nameField;

		private javax.swing.JSpinner speedSpinner;

		private javax.swing.JSpinner forceSpinner;

		private javax.swing.JSpinner accelSpinner;

		/**
		 * Makes the name field select its whole text only on the first focus gain.
		 */
		private boolean firstTime = true;

		/** Configuration button. */
		private javax.swing.JButton calibrateButton;

		private javax.swing.JComboBox toolCombo;

		private javax.swing.JCheckBox patternCheck;
		private javax.swing.JCheckBox useDefaultCheck;

		private onyx.framework.controls.CompTitledPane useDefaultFrame;

		@Override
		public javax.swing.JComponent getComponent() {return this;}

		@Override
		public void updateProxy(Object data) {
			updating = true;
			if (!constructed) {
				setLayout(new javax.swing.BoxLayout(this,
						javax.swing.BoxLayout.Y_AXIS));
				setOpaque(false);

				nameField = new javax.swing.JTextField();
				// Each edit is copied straight into settingName, without queuing and without
				// calling updateProxies.
				nameField.getDocument().addDocumentListener(new LabelListener());
				nameField.addFocusListener(this);
				javax.swing.JLabel nameLabel = new javax.swing.JLabel(
						SCPROCutter.getString("name"));
				javax.swing.JPanel namePanel = new javax.swing.JPanel();
				namePanel.setOpaque(false);
				namePanel.setLayout(new java.awt.BorderLayout());
				namePanel.add(nameLabel, java.awt.BorderLayout.WEST);
				namePanel.add(nameField, java.awt.BorderLayout.CENTER);
				add(namePanel);

				useDefaultCheck = new javax.swing.JCheckBox(
						SCPROCutter.getString("use_cutter_defaults"));
				useDefaultCheck.addActionListener(this);
				useDefaultCheck.setToolTipText(SCPROCutter
						.getString("setting_custom_pattern_tip"));
				// The check box, tool combo and pattern check box read their state only here, at
				// construction, so later updateProxy calls do not resynchronise them.
				useDefaultCheck.setSelected(UseCutterDefault);

				useDefaultFrame = new onyx.framework.controls.CompTitledPane(
						useDefaultCheck);

				javax.swing.JPanel valignsg1 = new javax.swing.JPanel();
				valignsg1.setLayout(new javax.swing.SpringLayout());
				valignsg1.setOpaque(false);

				javax.swing.JPanel sp2 = new javax.swing.JPanel();
				sp2.setBorder(getTitledBorder(SCPROCutter.getString("settings")));
				sp2.setLayout(new javax.swing.SpringLayout());
				sp2.setOpaque(false);

				javax.swing.JPanel p8 = new javax.swing.JPanel();
				p8.setBorder(javax.swing.BorderFactory
						.createEtchedBorder(javax.swing.border.EtchedBorder.LOWERED));
				p8.setLayout(new javax.swing.SpringLayout());
				p8.setOpaque(false);

				javax.swing.JPanel sp3 = new javax.swing.JPanel();
				sp3.setLayout(new javax.swing.SpringLayout());
				sp3.setBorder(javax.swing.BorderFactory
						.createEtchedBorder(javax.swing.border.EtchedBorder.LOWERED));

				// The initial values and bounds of all three spinner models are replaced at the
				// end of every updateProxy; with the defaults, speed becomes 10..100 step 1.
				javax.swing.SpinnerNumberModel model10 = new javax.swing.SpinnerNumberModel(
						100, 100, 1000, 1);
				speedSpinner = new javax.swing.JSpinner(model10);
				speedSpinner.addChangeListener(this);

				javax.swing.JLabel l5 = new javax.swing.JLabel(
						SCPROCutter.getString("setting_speed_name"));

				javax.swing.SpinnerNumberModel model11 = new javax.swing.SpinnerNumberModel(
						20, 20, 600, 1);
				forceSpinner = new javax.swing.JSpinner(model11);
				forceSpinner.addChangeListener(this);

				javax.swing.JLabel l6 = new javax.swing.JLabel(
						SCPROCutter.getString("setting_force_name"));

				javax.swing.SpinnerNumberModel model12 = new javax.swing.SpinnerNumberModel(
						1.0, 1.0, 8.0, 1.0);
				accelSpinner = new javax.swing.JSpinner(model12);
				accelSpinner.addChangeListener(this);

				javax.swing.JLabel l7 = new javax.swing.JLabel(
						SCPROCutter.getString("setting_acceleration_name"));

				calibrateButton = new javax.swing.JButton(
						SCPROCutter.getString("setting_configure_patterns"));
				calibrateButton.addActionListener(this);

				javax.swing.JLabel l = new javax.swing.JLabel(
						SCPROCutter.getString("setting_tool"));

				toolCombo = new javax.swing.JComboBox();
				toolCombo.addItem(SCPROCutter.getString("setting_default"));
				toolCombo.addItem(SCPROCutter.getString("setting_standard_cutter"));
				toolCombo.addItem(SCPROCutter.getString("setting_cut_through"));
				toolCombo.setEditable(false);
				String temp = SCPROCutter.getString("setting_tool");
				// Adds six entries, labelled 3 to 8, at indices 3 to 8, giving nine items in all.
				for (int loopC = 3; loopC <= 8; loopC++) {
					toolCombo.addItem(temp + " " + loopC);
				}
				// Tool must be between -1 and 8 or JComboBox throws IllegalArgumentException.
				toolCombo.setSelectedIndex(Tool);
				// The listener is attached after the initial selection so that setting it does not
				// call actionPerformed and write Tool back.
				toolCombo.addActionListener(this);

				patternCheck = new javax.swing.JCheckBox(
						SCPROCutter.getString("setting_custom_pattern"));
				patternCheck.addActionListener(this);
				patternCheck.setToolTipText(SCPROCutter
						.getString("setting_custom_pattern_tip"));
				patternCheck.setSelected(Pattern);
				calibrateButton.setEnabled(Pattern);

				p8.add(patternCheck);
				p8.add(calibrateButton);
				// Stacks the pattern check box above the configure button: 2 rows, 1 column,
				// 5-pixel offsets and 3-pixel gaps.
				onyx.framework.utils.LayoutUtil.makeCompactGrid(p8, 2, 1, 5, 5, 3,
						3);

				// Now put them on the panel.

				valignsg1.add(l5);
				valignsg1.add(speedSpinner);

				valignsg1.add(l6);
				valignsg1.add(forceSpinner);

				valignsg1.add(l7);
				valignsg1.add(accelSpinner);

				valignsg1.add(l);
				valignsg1.add(toolCombo);

				// 4 rows by 2 columns, one label and control pair per row, in the order they were
				// added.
				onyx.framework.utils.LayoutUtil.makeCompactGrid(valignsg1, 4, 2, 5,
						5, 3, 3);

				useDefaultFrame.getContentPane().add(valignsg1);

				sp2.add(useDefaultFrame);
				sp2.add(p8);

				onyx.framework.utils.LayoutUtil.makeCompactGrid(sp2, 2, 1, 5, 5, 3,
						3);

				add(Box.createVerticalStrut(5));
				add(sp2);
				add(Box.createVerticalStrut(5));

				// Applies the current UseCutterDefault state to the controls before the panel is
				// first shown.
				handleDefaults();
				constructed = true;
			}

			// setText fires the LabelListener, which writes the same text back into settingName.
			nameField.setText(settingName);

			// Runs on every call, so constraint changes made through setSpeedConstraints or
			// setForceConstraints reach the spinners here.
			javax.swing.SpinnerNumberModel model = (javax.swing.SpinnerNumberModel) speedSpinner
					.getModel();
			model.setValue(new Integer(speed));
			model.setMinimum(new Integer(speedMin));
			model.setMaximum(new Integer(speedMax));
			model.setStepSize(new Integer(speedIncrement));

			model = (javax.swing.SpinnerNumberModel) forceSpinner.getModel();
			model.setValue(new Integer(force));
			model.setMinimum(new Integer(forceMin));
			model.setMaximum(new Integer(forceMax));
			model.setStepSize(new Integer(forceIncrement));

			javax.swing.SpinnerNumberModel model2 = (javax.swing.SpinnerNumberModel) accelSpinner
					.getModel();
			// The acceleration model must hold Double values, because stateChanged casts the
			// spinner value to Double.
			model2.setValue(new Double(acceleration));
			model2.setMinimum(new Double(accelMin));
			model2.setMaximum(new Double(accelMax));
			model2.setStepSize(new Double(accelIncrement));

			updating = false;
		}

		/**
		 * Enables or disables the value controls to match UseCutterDefault; the pattern check box
		 * and button are not affected.
		 */
		private void handleDefaults() {
			speedSpinner.setEnabled(!UseCutterDefault);
			forceSpinner.setEnabled(!UseCutterDefault);
			accelSpinner.setEnabled(!UseCutterDefault);
			toolCombo.setEnabled(!UseCutterDefault);
		}

		/**
		 * The event handler to process changes in configuration settings. These
		 * changes are passed to the enclosing setting.
		 * 
		 * @param e
		 *            The event to handle.
		 */
		@Override
		public void stateChanged(javax.swing.event.ChangeEvent e) {
			if (updating) {return;}

			// The Integer and Double casts match the value types installed in each model by
			// updateProxy.
			if (e.getSource() == speedSpinner)
				setSpeed(((Integer) speedSpinner.getValue()).intValue());
			else if (e.getSource() == forceSpinner)
				setForce(((Integer) forceSpinner.getValue()).intValue());
			else if (e.getSource() == accelSpinner)
				setAcceleration(((Double) accelSpinner.getValue()).doubleValue());
		}

		@Override
		public void actionPerformed(java.awt.event.ActionEvent evt) {

			if (evt.getSource() == toolCombo) {
				// These fields are written directly on the event thread, without activeDelegate
				// and without updateProxies, so other panels for this setting are not refreshed.
				Tool = toolCombo.getSelectedIndex();
			} else if (evt.getSource() == patternCheck) {
				Pattern = patternCheck.isSelected();
				calibrateButton.setEnabled(Pattern);
			} else if (evt.getSource() == useDefaultCheck) {
				UseCutterDefault = useDefaultCheck.isSelected();
				handleDefaults();
			} else if (evt.getSource() == calibrateButton) {
				// Passes this panel and the enclosing setting to SCProLineTypeDialog, then shows
				// it.
				SCProLineTypeDialog dialog = new SCProLineTypeDialog(this, true,
						SCProCutLayerSetting.this);
				dialog.setVisible(true);
			}
		}

		@Override
		public void focusGained(java.awt.event.FocusEvent evt) {
			// Selecting all the text on first entry lets typing replace a name such as "Default"
			// in one step.
			if (evt.getSource() == nameField && firstTime) {
				nameField.selectAll();
				firstTime = false;
			}
		}

		@Override
		public void focusLost(java.awt.event.FocusEvent evt) {}

		/**
		 * Generate a titled border for the controls.
		 */
		private javax.swing.border.Border getTitledBorder(String inTitle) {
			// An etched titled border around an inner 5-pixel empty margin.
			return javax.swing.BorderFactory
					.createCompoundBorder(new javax.swing.border.TitledBorder(
							javax.swing.BorderFactory
									.createEtchedBorder(javax.swing.border.EtchedBorder.LOWERED),
							inTitle),
							javax.swing.BorderFactory
									.createEmptyBorder(5, 5, 5, 5));
		}

		/**
		 * All three document callbacks copy the whole field text into settingName, so inserts,
		 * removals and attribute changes all leave the name matching the field.
		 */
		private class LabelListener implements javax.swing.event.DocumentListener {
			@Override
			public void insertUpdate(javax.swing.event.DocumentEvent e) {
				settingName = nameField.getText();
			}

			@Override
			public void removeUpdate(javax.swing.event.DocumentEvent e) {
				settingName = nameField.getText();
			}

			@Override
			public void changedUpdate(javax.swing.event.DocumentEvent e) {
				settingName = nameField.getText();
			}
		}
	}
}
