/*
 * Holds one cutter job's cut settings and shows them in Swing editing panels. The settings are
 * speed, force, acceleration, a tool index, a custom-pattern choice and a flag to use the cutter's
 * own defaults. Speed, force, acceleration and their limits change through
 * activeDelegate.queueActiveMethod, which may re-post the call as a message that runs the same
 * setter later. Otherwise the field is written and proxyManager.updateProxies() refreshes every
 * registered panel. Each panel builds its widgets on its first updateProxy and copies the current
 * values and limits into its spinners on every call. User edits flow back through the private
 * setters, while tool, pattern, default flag and name go straight into the fields.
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
import javax.swing.SpinnerModel;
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

public class SCProCutJobSetting extends AbstractCutterSetting {
	/**
	 * We have one setting for cut speed
	 */
	public int speed;

	/** The minimum cut speed */
	private int speedMin;

	/** The maximum cut speed */
	private int speedMax;

	/** The step size for the cut speed setting widget */
	private int speedIncrement;

	/** The cut force */
	public int force;

	/** The minimum cut force */
	private int forceMin;

	/** The maximum cut force */
	private int forceMax;

	/** The step size for the cut force setting widget */
	private int forceIncrement;

	/** The cut acceleration */
	public double acceleration;

	/** The minimum cut acceleration */
	private double accelMin;

	/** The maximum cut acceleration */
	private double accelMax;

	/**
	 * The step size for the cut acceleration setting widget
	 */
	private double accelIncrement;

	/**
	 * The pattern calibration setting
	 */
	public double[] PatternDef;

	/**
	 * Does the user want to use a custom cut pattern?
	 */
	public boolean Pattern;

	/**
	 * Index of the tool the user has selected: 0=default, 1=standard cutter,
	 * 2=cut through, 3-8=tool 3 to tool 8
	 */
	public int Tool;

	public boolean PatternSpreading;

	/**
	 * When set, the speed, force, acceleration and tool settings are disabled and
	 * the cutter defaults are used. Otherwise, they can be edited by the user.
	 */
	public boolean UseCutterDefault;

	/**
	 * Create a new Setting using default values.
	 */
	private SCProCutJobSetting() {
		// The inherited setup runs before any field below is assigned, so the values written here
		// are the ones the instance starts with.
		initTransients();
		settingName = "Default";
		// These limits reach the spinners on every updateProxy until a constraints setter replaces
		// them: speed 10 to 100 in steps of 1, force 20 to 450 in steps of 1, acceleration 0.1 to
		// 2.5 in steps of 0.1.
		speedMin = 10;
		speedMax = 100;
		speedIncrement = 1;
		forceMin = 20;
		forceMax = 450;
		forceIncrement = 1;
		accelMin = 0.10;
		accelMax = 2.5;
		accelIncrement = 0.1;
		// Twenty slots, all 0.0 until something fills them.
		PatternDef = new double[20];
		Pattern = false;
		Tool = 0;
		PatternSpreading = false;
		UseCutterDefault = false;
	}

	/**
	 * Create a new SCProCutJobSetting with the given settings values.
	 *
	 * @param speed
	 * @param force
	 * @param acceleration
	 */
	public SCProCutJobSetting(final int speed, final int force, final double acceleration) {
		// Delegating first sets the name and limits, so only the three given values differ from
		// the private constructor's state; the lines after it assign the same defaults again.
		this();
		this.speed = speed;
		this.force = force;
		this.acceleration = acceleration;
		PatternDef = new double[20];
		Pattern = false;
		Tool = 0;
		PatternSpreading = false;
		UseCutterDefault = false;
	}

	@Override
	public JComponent createProxy(final UIProperty property, final UIType type) {
		// Every call builds a fresh panel and registers it with proxyManager, so several panels
		// can show one setting and all refresh together; property and type are not used.
		return proxyManager.addProxy(new ConfigurationProxy());
	}

	private void setSpeed(final int speed) {
		// When queueActiveMethod accepts the message, this call returns with nothing changed, and
		// the queued message later calls setSpeed again with the same captured value.
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			@Override
			public void performAction() {
				setSpeed(speed);
			}
		})) {
			return;
		}
		this.speed = speed;
		// The refresh runs each panel's updateProxy, whose updating flag keeps the spinner's own
		// change event from calling back into setSpeed.
		proxyManager.updateProxies();
	}

	/**
	 * The three values are stored as given and take effect in the speed spinners through the
	 * updateProxies call at the end.
	 */
	public void setSpeedConstraints(final int speedMin, final int speedMax, final int speedIncrement) {
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			@Override
			public void performAction() {
				setSpeedConstraints(speedMin, speedMax, speedIncrement);
			}
		})) {
			return;
		}
		this.speedMin = speedMin;
		this.speedMax = speedMax;
		this.speedIncrement = speedIncrement;
		proxyManager.updateProxies();
	}

	private void setForce(final int force) {
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			@Override
			public void performAction() {
				setForce(force);
			}
		})) {
			return;
		}
		this.force = force;
		proxyManager.updateProxies();
	}

	/**
	 * Works like setSpeedConstraints, but for the force spinner's bounds and step.
	 */
	public void setForceConstraints(final int forceMin, final int forceMax, final int forceIncrement) {
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			@Override
			public void performAction() {
				setForceConstraints(forceMin, forceMax, forceIncrement);
			}
		})) {
			return;
		}
		this.forceMin = forceMin;
		this.forceMax = forceMax;
		this.forceIncrement = forceIncrement;
		proxyManager.updateProxies();
	}

	/**
	 * Stores a double, matching the Double values the acceleration spinner hands to stateChanged.
	 */
	private void setAcceleration(final double acceleration) {
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			@Override
			public void performAction() {
				setAcceleration(acceleration);
			}
		})) {
			return;
		}
		this.acceleration = acceleration;
		proxyManager.updateProxies();
	}

	@Override
	public void setName(final String name) {
		this.settingName = name;
		proxyManager.updateProxies();
	}

	private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, ChangeListener, IVisualProxy {
		/**
		 * Guards the one-time widget build in updateProxy.
		 */
		private boolean constructed = false;
		/**
		 * True while updateProxy pushes values into the widgets. Without it, each setValue would
		 * reach stateChanged and call a setter, which calls updateProxies and starts another
		 * refresh.
		 */
		private boolean updating = false;

		private JTextField nameField;
		private JSpinner speedSpinner;
		private JSpinner forceSpinner;
		private JSpinner accelSpinner;
		/**
		 * Only the first focus on the name field selects all its text; later focus leaves the
		 * caret where it is.
		 */
		private boolean firstTime = true;
		private JButton calibrateButton;
		private JComboBox toolCombo;
		private JCheckBox patternCheck;
		private JCheckBox useDefaultCheck;
		private CompTitledPane useDefaultFrame;

		@Override
		public JComponent getComponent() {
			return this;
		}

		@Override
		public void updateProxy(final Object o) {
			updating = true;
			if (!constructed) {
				setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				setOpaque(false);

				nameField = new JTextField();
				nameField.getDocument().addDocumentListener(new LabelListener());
				nameField.addFocusListener(this);
				final JLabel l = new JLabel(SCPROCutter.getString("name"));
				final JPanel p = new JPanel();
				p.setOpaque(false);
				p.setLayout(new BorderLayout());
				p.add(l, BorderLayout.WEST);
				p.add(nameField, BorderLayout.CENTER);
				add(p);

				useDefaultCheck = new JCheckBox(SCPROCutter.getString("use_cutter_defaults"));
				useDefaultCheck.addActionListener(this);
				useDefaultCheck.setToolTipText(SCPROCutter.getString("setting_custom_pattern_tip"));
				useDefaultCheck.setSelected(UseCutterDefault);

				useDefaultFrame = new CompTitledPane(useDefaultCheck);

				final JPanel cpane = new JPanel();
				cpane.setBorder(getTitledBorder(SCPROCutter.getString("settings")));
				cpane.setLayout(new SpringLayout());
				cpane.setOpaque(false);

				final JPanel pane = new JPanel();
				pane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
				pane.setLayout(new SpringLayout());
				pane.setOpaque(false);

				final JPanel other = new JPanel();
				other.setLayout(new SpringLayout());
				other.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

				// These starting values and bounds are placeholders: later in this same call, the
				// setting's own value, limits and step replace them.
				final SpinnerModel snm = new SpinnerNumberModel(100, 100, 1000, 1);
				speedSpinner = new JSpinner(snm);
				speedSpinner.addChangeListener(this);
				final JLabel label = new JLabel(SCPROCutter.getString("setting_speed_name"));

				final SpinnerModel fnm = new SpinnerNumberModel(20, 20, 600, 1);
				forceSpinner = new JSpinner(fnm);
				forceSpinner.addChangeListener(this);
				final JLabel label2 = new JLabel(SCPROCutter.getString("setting_force_name"));

				// A double-valued model makes getValue return a Double, which the cast in
				// stateChanged relies on; the two models above hold Integer values for the same
				// reason.
				final SpinnerModel anm = new SpinnerNumberModel(1.0, 1.0, 8.0, 1.0);
				accelSpinner = new JSpinner(anm);
				accelSpinner.addChangeListener(this);
				final JLabel label3 = new JLabel(SCPROCutter.getString("setting_acceleration_name"));

				calibrateButton = new JButton(SCPROCutter.getString("setting_configure_patterns"));
				calibrateButton.addActionListener(this);

				final JLabel label6 = new JLabel(SCPROCutter.getString("setting_tool"));
				toolCombo = new JComboBox();
				toolCombo.addItem(SCPROCutter.getString("setting_default"));
				toolCombo.addItem(SCPROCutter.getString("setting_standard_cutter"));
				toolCombo.addItem(SCPROCutter.getString("setting_cut_through"));
				toolCombo.setEditable(false);
				final String blades = SCPROCutter.getString("setting_tool");
				// Appends tools 3 to 8 after the three fixed entries, giving nine items whose
				// indices 0 to 8 match the Tool numbering; a Tool outside that range makes
				// setSelectedIndex throw IllegalArgumentException.
				for (int i = 3; i <= 8; i++) {
					toolCombo.addItem(blades + " " + i);
				}
				// The selection is set before the listener is added, so this initial choice
				// triggers no actionPerformed.
				toolCombo.setSelectedIndex(Tool);
				toolCombo.addActionListener(this);

				patternCheck = new JCheckBox(SCPROCutter.getString("setting_custom_pattern"));
				patternCheck.addActionListener(this);
				patternCheck.setToolTipText(SCPROCutter.getString("setting_custom_pattern_tip"));
				patternCheck.setSelected(Pattern);
				// The calibrate button is usable only while a custom pattern is chosen.
				calibrateButton.setEnabled(Pattern);
				other.add(patternCheck);
				other.add(calibrateButton);
				LayoutUtil.makeCompactGrid(other, 2, 1, 5, 5, 3, 3);

				pane.add(label);
				pane.add(speedSpinner);
				pane.add(label2);
				pane.add(forceSpinner);
				pane.add(label3);
				pane.add(accelSpinner);
				pane.add(label6);
				pane.add(toolCombo);

				// The eight components added above fill four label and widget pairs, one pair per
				// row: speed, force, acceleration, tool.
				LayoutUtil.makeCompactGrid(pane, 4, 2, 5, 5, 3, 3);
				useDefaultFrame.getContentPane().add(pane);
				cpane.add(useDefaultFrame);
				cpane.add(other);
				LayoutUtil.makeCompactGrid(cpane, 2, 1, 5, 5, 3, 3);
				add(Box.createVerticalStrut(5));
				add(cpane);
				add(Box.createVerticalStrut(5));
				// Runs after all four widgets exist so their enabled state matches
				// UseCutterDefault from the start; later refreshes do not call it again.
				handleDefaults();
				constructed = true;
			}

			// This fires LabelListener, which copies the same text back into settingName.
			nameField.setText(settingName);
			final SpinnerNumberModel mod = (SpinnerNumberModel) speedSpinner.getModel();
			// The value is set before the bounds. For speed 50 with limits 10 to 100 and step 1,
			// the spinner shows 50 and its arrows move by 1 within 10 to 100.
			mod.setValue(new Integer(speed));
			mod.setMinimum(new Integer(speedMin));
			mod.setMaximum(new Integer(speedMax));
			mod.setStepSize(new Integer(speedIncrement));

			final SpinnerNumberModel mod2 = (SpinnerNumberModel) forceSpinner.getModel();
			mod2.setValue(new Integer(force));
			mod2.setMinimum(new Integer(forceMin));
			mod2.setMaximum(new Integer(forceMax));
			mod2.setStepSize(new Integer(forceIncrement));

			final SpinnerNumberModel mod3 = (SpinnerNumberModel) accelSpinner.getModel();
			mod3.setValue(new Double(acceleration));
			mod3.setMinimum(new Double(accelMin));
			mod3.setMaximum(new Double(accelMax));
			mod3.setStepSize(new Double(accelIncrement));
			// Cleared so that later user edits reach the setters.
			updating = false;
		}

		/**
		 * Only these four widgets follow the flag; the pattern check and calibrate button stay as
		 * they are.
		 */
		private void handleDefaults() {
			speedSpinner.setEnabled(!UseCutterDefault);
			forceSpinner.setEnabled(!UseCutterDefault);
			accelSpinner.setEnabled(!UseCutterDefault);
			toolCombo.setEnabled(!UseCutterDefault);
		}

		@Override
		public void stateChanged(final ChangeEvent event) {
			if (updating) {
				return;
			}
			if (event.getSource() == speedSpinner) {
				// setSpeed may queue the change. Once applied, updateProxies pushes the value back
				// into every panel, including this one.
				setSpeed(((Integer) speedSpinner.getValue()).intValue());
			} else if (event.getSource() == forceSpinner) {
				setForce(((Integer) forceSpinner.getValue()).intValue());
			} else if (event.getSource() == accelSpinner) {
				setAcceleration(((Double) accelSpinner.getValue()).doubleValue());
			}
		}

		@Override
		public void actionPerformed(final ActionEvent ae) {
			if (ae.getSource() == toolCombo) {
				// The tool index is written directly, with no queuing and no updateProxies call,
				// so other panels' tool boxes are not refreshed.
				Tool = toolCombo.getSelectedIndex();
				return;
			}

			if (ae.getSource() == patternCheck) {
				Pattern = patternCheck.isSelected();
				calibrateButton.setEnabled(Pattern);
				return;
			}

			if (ae.getSource() == useDefaultCheck) {
				// Toggling the flag enables or disables the four widgets at once.
				UseCutterDefault = useDefaultCheck.isSelected();
				handleDefaults();
				return;
			}

		}

		@Override
		public void focusGained(final FocusEvent fe) {
			// Reacts only to the name field and only the first time, after which firstTime stays
			// false.
			if ((fe.getSource() == nameField) && firstTime) {
				nameField.selectAll();
				firstTime = false;
			}
		}

		@Override
		public void focusLost(final FocusEvent event) {
		}

		/**
		 * Wraps a lowered etched border titled with the given text around a 5-pixel empty inset on
		 * every side.
		 */
		private Border getTitledBorder(final String name) {
			return (BorderFactory.createCompoundBorder(
					new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), name),
					BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		}

		/**
		 * Every insert, removal or attribute change copies the whole field text into settingName,
		 * with no queuing or refresh, so other panels show the old name until the next
		 * updateProxies.
		 */
		private class LabelListener implements DocumentListener {
			@Override
			public void insertUpdate(final DocumentEvent de) {
				settingName = nameField.getText();
			}

			@Override
			public void removeUpdate(final DocumentEvent event) {
				settingName = nameField.getText();
			}

			@Override
			public void changedUpdate(final DocumentEvent event) {
				settingName = nameField.getText();
			}

		}
	}
}
