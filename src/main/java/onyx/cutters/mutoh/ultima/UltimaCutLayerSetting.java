/*
 * Holds the cut-layer parameters of a cutter (targeting, laser plotting, speed, force and
 * acceleration with their allowed ranges) and builds a Swing panel to edit them. The public
 * constructor chains to the private one for default ranges, then fills in the values; callers may
 * then narrow the speed and force ranges. Each setter first offers itself to the active delegate
 * as a message that re-invokes it. It assigns the field and refreshes the registered proxies only
 * when the delegate does not take that message. The nested panel copies every field into its
 * controls on each update and sends user edits back through those setters, ignoring the events its
 * own refresh fires.
 */
package onyx.cutters.mutoh.ultima;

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

/**
 * The settings that apply to a particular cut layer.
 * 
 * 
 */
public class UltimaCutLayerSetting extends AbstractCutterSetting
{  
	public boolean manualTargeting;
	public boolean laserPlotting;
	public int speed;
	/**
	 * Lower bound, upper bound and step applied to the speed spinner model on every panel update;
	 * defaults are 10 to 100 in steps of 1.
	 */
	private int speedMin;
	private int speedMax;
	private int speedIncrement;
	public int force;
	/**
	 * Force spinner bounds and step, defaulting to 20 to 450 by 1; setForceConstraints replaces
	 * all three at once.
	 */
	private int forceMin;
	private int forceMax;
	private int forceIncrement;
	public double acceleration;
	/**
	 * Acceleration spinner bounds and step; within this class only the private constructor assigns
	 * them (0.1 to 2.5 by 0.1).
	 */
	private double accelMin;
	private double accelMax;
	private double accelIncrement;
	/**
	 * Written directly by the custom-pattern checkbox, and also decides whether the pattern
	 * configuration button is enabled.
	 */
	public boolean Pattern; 
	/**
	 * Twenty doubles, all zero after construction.
	 */
	public double[] PatternDef;
	public int Tool; 
	public boolean PatternSpreading; 
	public boolean UseCutterDefault;
	
	private UltimaCutLayerSetting()
	{
		// Runs before the defaults are set, so the transient state (activeDelegate, proxyManager)
		// exists before any setter or proxy uses it.
		initTransients();
		settingName = "Default";
		speedMin = 10;
		speedMax = 100;
		speedIncrement = 1;
		forceMin = 20;
		forceMax = 450;
		forceIncrement = 1;
		accelMin = 0.1;
		accelMax = 2.5;
		accelIncrement = .1;
		PatternDef = new double[20];
		Pattern=false;
		Tool=0;
		PatternSpreading = false;
		UseCutterDefault = false; 
		
	}
	
	/**
	 * Initializes a new instance of the <c>UltimaCutLayerSetting</c> class.
	 * 
	 * @param manualTargeting
	 *            Determines if manual targeting is used.
	 * @param laserPlotting
	 *            Determines if laser plotting is enabled.
	 * @param speed
	 *            The cutter speed.
	 * @param force
	 *            The cutter force.
	 * @param acceleration
	 *            The cutter acceleration.
	 */
	public UltimaCutLayerSetting(boolean manualTargeting, boolean laserPlotting, int speed, int force,
			double acceleration)
	{
		// Chains to the private constructor so transients, the "Default" name and the default
		// ranges are in place before the given values are stored; the stored values are not
		// checked against those ranges.
		this();
		this.manualTargeting = manualTargeting;
		this.laserPlotting = laserPlotting;
		this.speed = speed;
		this.force = force;
		this.acceleration = acceleration;
		PatternDef = new double[20];
		Pattern=false;	
		Tool=0;
		PatternSpreading = false;
		UseCutterDefault = false; 
	}
	
	/**
	 * Sets the manual targeting setting value.
	 * 
	 * @param value
	 *            Determines whether the cutter uses targeting.
	 */
	private void setManualTargeting(final boolean value)
	{
		// If the delegate accepts the message, the message later calls this same setter again, and
		// the field is assigned on that second call, when the delegate declines; returning here
		// avoids assigning twice.
		if (activeDelegate.queueActiveMethod(new IActiveMessage()
		{
			public void performAction()
			{
				setManualTargeting(value);
			}
		}))
		{
			return;
		}

		manualTargeting = value;
		proxyManager.updateProxies();
	}

	/**
	 * Sets the laser plotting setting value.
	 * 
	 * @param value
	 *            Determines whether the cutter performs laser plotting.
	 */
	private void setLaserPlotting(final boolean value)
	{
		if (activeDelegate.queueActiveMethod(new IActiveMessage()
		{
			public void performAction()
			{
				setLaserPlotting(value);
			}
		}))
		{
			return;
		}

		laserPlotting = value;
		proxyManager.updateProxies();
	}

	/**
	 * Sets the speed setting value.
	 * 
	 * @param value
	 *            The speed of the cutter.
	 */
	private void setSpeed(final int value)
	{
		if (activeDelegate.queueActiveMethod(new IActiveMessage()
		{
			public void performAction()
			{
				setSpeed(value);
			}
		}))
		{
			return;
		}

		// The value is stored as given; range enforcement comes only from the spinner bounds in
		// the panel.
		speed = value;
		proxyManager.updateProxies();
	}

	/**
	 * Sets the speed setting constraints.
	 * 
	 * @param min
	 *            The minimum speed.
	 * @param max
	 *            The maximum speed.
	 * @param step
	 *            The speed increment.
	 */
	public void setSpeedConstraints(final int min, final int max, final int step)
	{
		if (activeDelegate.queueActiveMethod(new IActiveMessage()
		{
			public void performAction()
			{
				setSpeedConstraints(min, max, step);
			}
		}))
		{
			return;
		}

		// All three values are replaced before the refresh, so a proxy never sees a new minimum
		// with an old maximum; for example, createCutLayerSetting passes 10, 100, 1.
		speedMin = min;
		speedMax = max;
		speedIncrement = step;
		proxyManager.updateProxies();
	}

	/**
	 * Sets the force setting value.
	 * 
	 * @param value
	 *            The force of the cutter.
	 */
	private void setForce(final int value)
	{
		if (activeDelegate.queueActiveMethod(new IActiveMessage()
		{
			public void performAction()
			{
				setForce(value);
			}
		}))
		{
			return;
		}

		force = value;
		proxyManager.updateProxies();
	}

	/**
	 * Sets the force constraints.
	 * 
	 * @param min
	 *            The minimum force.
	 * @param max
	 *            The maximum force.
	 * @param step
	 *            The force increment.
	 */
	public void setForceConstraints(final int min, final int max, final int step)
	{
		if (activeDelegate.queueActiveMethod(new IActiveMessage()
		{
			public void performAction()
			{
				setForceConstraints(min, max, step);
			}
		}))
		{
			return;
		}

		// With the constraints 20, 600, 1 set by createCutLayerSetting, the force spinner ranges
		// 20 to 600 after the next proxy update, replacing the 450 default maximum.
		forceMin = min;
		forceMax = max;
		forceIncrement = step;
		proxyManager.updateProxies();
	}

	/**
	 * Sets the acceleration setting.
	 * 
	 * @param value
	 *            The acceleration of the cutter.
	 */
	private void setAcceleration(final double value)
	{
		if (activeDelegate.queueActiveMethod(new IActiveMessage()
		{
			public void performAction()
			{
				setAcceleration(value);
			}
		}))
		{
			return;
		}

		acceleration = value;
		proxyManager.updateProxies();
	}

	/**
	 * Sets the name of the setting.
	 * 
	 * @param settingName
	 *            The new setting name.
	 */
	public void setName(String settingName)
	{
		// Unlike the other setters, this one assigns immediately without going through the active
		// delegate.
		this.settingName = settingName;
		proxyManager.updateProxies();
	}

	public JComponent createProxy(UIProperty uiProperty, UIType uiType)
	{
		// Each call registers a new panel with the proxy manager, so one setting can drive several
		// panels, all refreshed by updateProxies.
		return proxyManager.addProxy(new ConfigurationProxy());
	}

	/**
	 * Provides a UI for configuring the settings.
	 * 
	 * 
	 */
	private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, ChangeListener,
			IVisualProxy
	{
		/**
		 * Set once the controls are built, so later updates only copy values into the existing
		 * controls.
		 */
		private boolean constructed = false;

		/**
		 * True while field values are being pushed into the controls, so the listeners ignore the
		 * events this causes instead of calling the setters (and updateProxies) back.
		 */
		private boolean updating = false;

		private JTextField nameField;

		private JCheckBox manualTargetBox;

		private JCheckBox laserBox;

		private JSpinner speedSpinner;

		private JSpinner forceSpinner;

		private JSpinner accelSpinner;

		/**
		 * Lets the name text be selected only on the panel's first focus gain.
		 */
		private boolean firstTime = true;

		private JButton calibrateButton;

		private JComboBox toolCombo;

		private JCheckBox patternCheck;

		private JCheckBox useDefaultCheck ;
		
		private CompTitledPane useDefaultFrame ;
		
		public JComponent getComponent()
		{
			return this;
		}

		public void updateProxy(Object obj)
		{
			// Raised before the build and the copy so events fired by setSelected, setValue and
			// the bound changes below are discarded.
			updating = true;

			if (!constructed)
			{
				setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				setOpaque(false);

				nameField = new JTextField();
				// The document listener copies every edit straight into settingName without a
				// refresh or the active delegate, and it has no updating guard, so setText below
				// writes the same name back.
				nameField.getDocument().addDocumentListener(new LabelListener());
				nameField.addFocusListener(this);
				JLabel nameLabel = new JLabel(UltimaCutter.getString("name"));

				JPanel header = new JPanel();
				header.setOpaque(false);
				header.setLayout(new BorderLayout());
				header.add(nameLabel, BorderLayout.WEST);
				header.add(nameField, BorderLayout.CENTER);

				JPanel settings = new JPanel();
				settings.setBorder(getTitledBorder(UltimaCutter.getString("settings")));
				settings.setLayout(new SpringLayout());
				settings.setOpaque(false);

				JPanel fPattern = new JPanel(); 
				fPattern.setLayout(new SpringLayout()); 
				fPattern.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
				
				manualTargetBox = new JCheckBox();
				manualTargetBox.addActionListener(this);
				JLabel manualTargetLabel = new JLabel(UltimaCutter.getString("setting_manualtargeting_name"));

				laserBox = new JCheckBox();
				laserBox.addActionListener(this);
				JLabel laserLabel = new JLabel(UltimaCutter.getString("setting_laserbeamplotting_name"));

				SpinnerNumberModel speedModel = new SpinnerNumberModel(100, 1, 1000, 1);
				speedSpinner = new JSpinner(speedModel);
				speedSpinner.addChangeListener(this);
				JLabel speedLabel = new JLabel(UltimaCutter.getString("setting_speed_name"));

				SpinnerNumberModel forceModel = new SpinnerNumberModel(20, 20, 600, 1);
				forceSpinner = new JSpinner(forceModel);
				forceSpinner.addChangeListener(this);
				JLabel forceLabel = new JLabel(UltimaCutter.getString("setting_force_name"));

				// These starting bounds are placeholders; the copy below replaces the minimum,
				// maximum and step of all three spinners with the setting's own fields each time.
				SpinnerNumberModel accelModel = new SpinnerNumberModel(1.0, 1.0, 8.0, 1.0);
				accelSpinner = new JSpinner(accelModel);
				accelSpinner.addChangeListener(this);
				JLabel accelLabel = new JLabel(UltimaCutter.getString("setting_acceleration_name"));

				calibrateButton = new JButton(UltimaCutter.getString("setting_configure_patterns")); //$NON-NLS-1$
				calibrateButton.addActionListener(this);
				
				patternCheck = new JCheckBox(UltimaCutter.getString("setting_custom_pattern"));
				patternCheck.addActionListener(this);
				patternCheck.setToolTipText(UltimaCutter.getString("setting_custom_pattern_tip"));
		
				// Initial state only; later updates do not resynchronise the checkbox or button
				// with Pattern.
				patternCheck.setSelected(Pattern);
				calibrateButton.setEnabled(Pattern);

				

				fPattern.add(patternCheck); 
				fPattern.add(calibrateButton);
				
				

				// One column with two rows: the checkbox above the button.
				LayoutUtil.makeCompactGrid(fPattern, 2, 1, // rows, cols
						5, 5,
						3, 3);
				
				settings.add(manualTargetLabel);
				settings.add(manualTargetBox);
				settings.add(laserLabel);
				settings.add(laserBox);
				settings.add(speedLabel);
				settings.add(speedSpinner);
				settings.add(forceLabel);
				settings.add(forceSpinner);
				settings.add(accelLabel);
				settings.add(accelSpinner);
				// Five label and control pairs were added in order, giving ten components for the
				// five-by-two grid; adding or removing a row means changing both the components
				// and this row count.
				LayoutUtil.makeCompactGrid(settings, 5, 2, // rows, cols
						5, 5,
						3, 3);

				add(header);
				add(Box.createVerticalStrut(5));
				
				JPanel fpatternTool = new JPanel(); 
				fpatternTool.setLayout(new SpringLayout()); 
				fpatternTool.setOpaque(false);
				fpatternTool.add(settings); 
				fpatternTool.add(fPattern); 

				// Stacks the settings grid above the pattern panel in one column.
				LayoutUtil.makeCompactGrid(fpatternTool, 2, 1, // rows, cols
						5, 5,
						3, 3);

				add(fpatternTool);
				
				constructed = true;
			}

			nameField.setText(settingName);
			manualTargetBox.setSelected(manualTargeting);

			laserBox.setSelected(laserPlotting);

			// The value is set before the new bounds; speed and force models hold Integer objects
			// and acceleration holds Double, which is what the casts in stateChanged expect.
			SpinnerNumberModel model = (SpinnerNumberModel) speedSpinner.getModel();
			model.setValue(new Integer(speed));
			model.setMinimum(new Integer(speedMin));
			model.setMaximum(new Integer(speedMax));
			model.setStepSize(new Integer(speedIncrement));

			model = (SpinnerNumberModel) forceSpinner.getModel();
			model.setValue(new Integer(force));
			model.setMinimum(new Integer(forceMin));
			model.setMaximum(new Integer(forceMax));
			model.setStepSize(new Integer(forceIncrement));

			model = (SpinnerNumberModel) accelSpinner.getModel();
			model.setValue(new Double(acceleration));
			model.setMinimum(new Double(accelMin));
			model.setMaximum(new Double(accelMax));
			model.setStepSize(new Double(accelIncrement));

			updating = false;
		}

		public void actionPerformed(ActionEvent e)
		{
			if (updating)
				return;

			// Targeting and laser changes go through the delegated setters, which refresh every
			// proxy.
			if (e.getSource() == manualTargetBox)
			{
				setManualTargeting(manualTargetBox.isSelected());
			}
			else if (e.getSource() == laserBox)
			{
				setLaserPlotting(laserBox.isSelected());
			}
        
            // The pattern checkbox writes Pattern directly, toggles the button and returns without
            // refreshing other proxies.
            if (e.getSource()==patternCheck)
            {
            	Pattern = patternCheck.isSelected(); 
            	calibrateButton.setEnabled(Pattern); 
            	return; 
            }		
		}

		public void stateChanged(ChangeEvent e)
		{
			if (updating)
				return;

			if (e.getSource() == speedSpinner)
			{
				// Each spinner's value is unboxed with the type its model was given in
				// updateProxy.
				setSpeed(((Integer) speedSpinner.getValue()).intValue());
			}
			else if (e.getSource() == forceSpinner)
			{
				setForce(((Integer) forceSpinner.getValue()).intValue());
			}
			else if (e.getSource() == accelSpinner)
			{
				setAcceleration(((Double) accelSpinner.getValue()).doubleValue());
			}
		}

		public void focusGained(FocusEvent event)
		{
			// firstTime is per panel, so each new panel selects its text once.
			if (event.getSource() == nameField && firstTime)
			{
				nameField.selectAll();
				firstTime = false;
			}
		}

		public void focusLost(FocusEvent event)
		{
		}

		private Border getTitledBorder(String title)
		{
			// An etched titled frame around a 5-pixel empty margin, which keeps the grid off the
			// title line.
			return BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), title), BorderFactory.createEmptyBorder(5, 5, 5, 5));
		}

		/**
		 * Used to listen for events on the name field.
		 * 
		 * 
		 */
		private class LabelListener implements DocumentListener
		{
			/**
			 * All three document events read the whole field text, so any insert, removal or
			 * attribute change leaves settingName equal to the field.
			 */
			public void insertUpdate(DocumentEvent event)
			{
				settingName = nameField.getText();
			}

			public void removeUpdate(DocumentEvent event)
			{
				settingName = nameField.getText();
			}

			public void changedUpdate(DocumentEvent event)
			{
				settingName = nameField.getText();
			}
		}
	}
}
