/*
 * Holds the speed, force and acceleration of one cutter setting, with the minimum, maximum and
 * step each may take, and shows them in editable Swing panels. Changes go through setter methods
 * that first offer the call to activeDelegate.queueActiveMethod. A setter writes its fields only
 * on a call where that returns false, then calls proxyManager.updateProxies() so each panel
 * rereads every value. Each panel copies the values and limits into its spinners and sends spinner
 * edits back through the setters. An updating flag keeps a panel's own refresh from being taken as
 * an edit.
 */
package onyx.cutters.mutoh.sc;

import java.awt.BorderLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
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
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

public class SCSeriesCutterSetting extends AbstractCutterSetting {
	
	/**
	 * Public so the driver can read it directly. The min, max and increment fields are only copied
	 * into the panel spinners; setSpeed doesn't compare the value against them.
	 */
	public int speed;
	private int speedMin;
	private int speedMax;
	private int speedIncrement;
	
	public int force;
	private int forceMin;
	private int forceMax;
	private int forceIncrement;
	
	public int acceleration;
	private int accelMin;
	private int accelMax;
	private int accelIncrement;
		
	/**
	 * Private constructor
	 */
	private SCSeriesCutterSetting() {
		initTransients();
		settingName = "Default";
		// Starting limits are speed 100..600, force 20..250 and acceleration 1..8, all in steps of
		// 1. The acceleration limits have no public setter in this class.
		speedMin = 100;
		speedMax = 600;
		speedIncrement = 1;
		
		forceMin = 20;
		forceMax = 250;
		forceIncrement = 1;
		
		accelMin = 1;
		accelMax = 8;
		accelIncrement = 1;		
	}
	
	/**
	 * The values are stored directly rather than through the setters, so construction neither
	 * queues messages nor updates proxies.
	 */
	public SCSeriesCutterSetting(int speed, int force, int acceleration) {
		this();
		this.speed = speed;
		this.force = force;
		this.acceleration = acceleration;
	}

	private void setSpeed(final int value) {
		// When queueActiveMethod accepts the message, this call changes nothing now. The queued
		// performAction calls setSpeed again, and speed is written on a call where
		// queueActiveMethod returns false.
		if (!activeDelegate.queueActiveMethod(
                new IActiveMessage() {
                    public void performAction() {
                    	setSpeed(value);
                    }
                } ))
        {
			speed = value;
			proxyManager.updateProxies();
        }
	}
	
	public void setSpeedConstraints(final int min, final int max, final int step) {
		// Uses the same queue-or-apply pattern as setSpeed. The current speed is left as it is
		// even if it falls outside the new limits.
		if (!activeDelegate.queueActiveMethod(
                new IActiveMessage() {
                    public void performAction() {
                    	setSpeedConstraints(min, max, step);
                    }
                } ))
        {
			speedMin = min;
			speedMax = max;
			speedIncrement = step;
			proxyManager.updateProxies();
        }
	}
	
	private void setForce(final int value) {
		// Uses the same queue-or-apply pattern as setSpeed, for force.
		if (!activeDelegate.queueActiveMethod(
                new IActiveMessage() {
                    public void performAction() {
                    	setForce(value);
                    }
                } ))
        {
			force = value;
			proxyManager.updateProxies();
        }
	}
	
	public void setForceConstraints(final int min, final int max, final int step) {
		if (!activeDelegate.queueActiveMethod(
                new IActiveMessage() {
                    public void performAction() {
                    	setForceConstraints(min, max, step);
                    }
                } ))
        {
			forceMin = min;
			forceMax = max;
			forceIncrement = step;
			proxyManager.updateProxies();
        }
	}
	
	private void setAcceleration(final int value) {
		// Uses the same queue-or-apply pattern as setSpeed, for acceleration.
		if (!activeDelegate.queueActiveMethod(
                new IActiveMessage() {
                    public void performAction() {
                    	setAcceleration(value);
                    }
                } ))
        {
			acceleration = value;
			proxyManager.updateProxies();
        }
	}
	
	/**
	 * Unlike the value setters, the name is written at once on the calling thread, with no
	 * queueing.
	 */
	public void setName(String name) {
		settingName = name;
		// announce change
		proxyManager.updateProxies();
	}
	
	/**
	 * createProxy makes a new panel on each call, so several panels may show the same setting;
	 * updateProxies refreshes all of them together.
	 */
	private class ConfigurationProxy extends JPanel implements FocusListener, ChangeListener,
	IVisualProxy {
		
		// Has this proxy been constructed yet?
		private boolean constructed = false;

		// Are we currently updating the GUI?
		private boolean updating = false;

		// All the widgets hidden behind this facade...
		private JTextField nameField;
		private JSpinner speedSpinner;
		private JSpinner forceSpinner;
		private JSpinner accelSpinner;

		public JComponent getComponent() {
			return this;
		}
		
		private boolean firstTime = true;

		/**
		 * Update the GUI with data from an underlying event
		 *
		 * @param	obj
		 *			The event data.
		 */
		public void updateProxy(Object obj) {
			// build the UI
			updating = true;

			// The widgets are built only on the first update; later updates reuse them and only
			// copy values across.
			if (!constructed) {
				
				setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				setOpaque(false);

				// --------- NAME ---------
				nameField = new JTextField();
				nameField.getDocument().addDocumentListener(new LabelListener());
				nameField.addFocusListener(this);

				JLabel namePrompt = new JLabel(SCSeriesCutter.getString("name"));

				JPanel name = new JPanel();
				name.setOpaque(false);
				name.setLayout(new BorderLayout());
				name.add(namePrompt, BorderLayout.WEST);
				name.add(nameField, BorderLayout.CENTER);
				add(name);

				JPanel subPanel = new JPanel();
				
				subPanel.setBorder(getTitledBorder(SCSeriesCutter.getString("settings")));
				subPanel.setLayout(new SpringLayout());
				subPanel.setOpaque(false);
				
				// --------- SPEED ---------
				SpinnerNumberModel speedModel = new SpinnerNumberModel(100, 100, 1000, 1);
				// The ranges given to these models here are overwritten further down with this
				// setting's own limits on every update.
				speedSpinner = new JSpinner(speedModel);
				speedSpinner.addChangeListener(this);
				
				JLabel speedPrompt = new JLabel(SCSeriesCutter.getString("setting_speed_name"));

				SpinnerNumberModel forceModel = new SpinnerNumberModel(20, 20, 600, 1);
				forceSpinner = new JSpinner(forceModel);
				forceSpinner.addChangeListener(this);
				
				JLabel forcePrompt = new JLabel(SCSeriesCutter.getString("setting_force_name"));

				SpinnerNumberModel accelModel = new SpinnerNumberModel(1, 1, 8, 1);
				accelSpinner = new JSpinner(accelModel);
				accelSpinner.addChangeListener(this);
				
				JLabel accelPrompt = new JLabel(SCSeriesCutter.getString("setting_acceleration_name"));				
				
				subPanel.add(speedPrompt);
				subPanel.add(speedSpinner);
				subPanel.add(forcePrompt);
				subPanel.add(forceSpinner);
				subPanel.add(accelPrompt);
				subPanel.add(accelSpinner);
				
				// Places the six components in the order they were added as three
				// label-and-spinner rows.
				LayoutUtil.makeCompactGrid(subPanel, 3, 2, 5, 5, 3, 3);
				
				add(Box.createVerticalStrut(5));
				add(subPanel);

				constructed = true;
			}				
			
			// setText fires the LabelListener, which copies the field text back into settingName;
			// once the call returns, the name is what it was before.
			nameField.setText(settingName);

			// update speed spinner 
			SpinnerNumberModel speed_model = (SpinnerNumberModel) speedSpinner.getModel();
			speed_model.setValue(new Integer(SCSeriesCutterSetting.this.speed));
			speed_model.setMinimum(new Integer(SCSeriesCutterSetting.this.speedMin));
			speed_model.setMaximum(new Integer(SCSeriesCutterSetting.this.speedMax));
			speed_model.setStepSize(new Integer(SCSeriesCutterSetting.this.speedIncrement));
			
			
			// update force spinner
			SpinnerNumberModel force_model = (SpinnerNumberModel) forceSpinner.getModel();
			force_model.setValue(new Integer(SCSeriesCutterSetting.this.force));
			force_model.setMinimum(new Integer(SCSeriesCutterSetting.this.forceMin));
			force_model.setMaximum(new Integer(SCSeriesCutterSetting.this.forceMax));
			force_model.setStepSize(new Integer(SCSeriesCutterSetting.this.forceIncrement));
			
			
			// update accel spinner
			SpinnerNumberModel accel_model = (SpinnerNumberModel) accelSpinner.getModel();
			accel_model.setValue(new Integer(SCSeriesCutterSetting.this.acceleration));
			accel_model.setMinimum(new Integer(SCSeriesCutterSetting.this.accelMin));
			accel_model.setMaximum(new Integer(SCSeriesCutterSetting.this.accelMax));
			accel_model.setStepSize(new Integer(SCSeriesCutterSetting.this.accelIncrement));
								
			// finished
			updating = false;
		}
	
		/**
		 * Properly interpret an action fired from the spinners.
		 *
		 * @param	ce
		 *			The action fired from the spinners.
		 */
		public void stateChanged(ChangeEvent ce) {
			// Spinner events caused by updateProxy itself are dropped here. Otherwise each refresh
			// would call the setters again and set off another updateProxies.
			if (updating) return;

			// The source is matched by identity to find which spinner changed, and its value goes
			// to the matching setter, which may queue it.
			if (ce.getSource() == speedSpinner)
				setSpeed(((Integer) speedSpinner.getValue()).intValue());
			else if (ce.getSource() == forceSpinner)
				setForce(((Integer) forceSpinner.getValue()).intValue());
			else if (ce.getSource() == accelSpinner)
				setAcceleration(((Integer) accelSpinner.getValue()).intValue());		
		}

		/**
		 * Empty method stub.
		 */
		public void focusLost(FocusEvent fe) {}

		/**
		 * Select the whole name the first time the name field gains focus.
		 */
		public void focusGained(FocusEvent fe) {
			// Only the first focus gain of this panel's name field selects all of the text; later
			// focus gains leave the selection alone.
			if (fe.getSource() == nameField && firstTime) {
				nameField.selectAll();
				firstTime = false;
			}
		}

		/**
		 * Construct a specific type of etched titled border.
		 *
		 * @param	name
		 *			The name of the border.
		 */
		private Border getTitledBorder(String name) {
			// Wraps a lowered, etched, titled border in a 5-pixel empty border, so the contents
			// sit inset from the title line.
			return BorderFactory.createCompoundBorder(
				new TitledBorder(
					BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), name
				),
				BorderFactory.createEmptyBorder(5, 5, 5, 5));
		}

		/**
		 * Watch the changes to the name field.
		 */
		private class LabelListener implements DocumentListener {

			/**
			 * Real-time update of the change to the name field.
			 *
			 * @param	de
			 *			The insert event.
			 */
			public void insertUpdate(DocumentEvent de) {
				// Each edit writes settingName straight away, without the queue or updateProxies.
				// Other open panels show the new name only after some other change refreshes them.
				settingName = nameField.getText();
			}

			/**
			 * Real-time update of the change to the name field.
			 *
			 * @param	de
			 *			The remove event.
			 */
			public void removeUpdate(DocumentEvent de) {
				settingName = nameField.getText();
			}

			/**
			 * Real-time update of the change to the name field.
			 *
			 * @param	de
			 *			The change event.
			 */
			public void changedUpdate(DocumentEvent de) {
				settingName = nameField.getText();
			}

		} // end class LabelListener
	}

	public JComponent createProxy(
			UIProperty uiProperty,
			UIType uiType)
		{
			// The widgets are created in updateProxy, not here, so the panel is empty until
			// updateProxy is first called on it.
			return proxyManager.addProxy(new ConfigurationProxy());
	}
}
