/*
 * Holds one named set of Graphtec pen parameters, either a pen-condition preset or separate speed,
 * acceleration and force values, and builds Swing panels to edit them. Each value lives in a
 * GraphtecSettingValue that carries its own range and step. The public setters write through that
 * value and then call proxyManager.updateProxies to refresh the panels it holds. Panels made by
 * createProxy build their widgets on the first updateProxy call and afterwards only copy the model
 * into them. Edits made in a panel go the other way, straight into the shared fields, with no
 * proxy refresh.
 */
package onyx.cutters.graphtec;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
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

public class GraphtecCutterSetting extends AbstractCutterSetting {
	
	// Pen condition is a preset. If defined by the user, the settings
	// are defined by their individual values and not the preset
	private GraphtecSettingValue condition;
	
	/**
	 * Each holds its current value together with the range and step that its setter enforces and
	 * that the panel copies into its spinner model; setValue does not check the step, so
	 * setSpeed(405) is accepted.
	 */
	private GraphtecSettingValue speed, acceleration, force;
	
	/**
	 * True selects the condition preset: the panel then enables only the condition spinner and
	 * label and disables speed, acceleration and force; false reverses that.
	 */
	public boolean useCondition;
	 
	/**
	 * Defaults are condition 1 within 1 to 8, speed 400 within 10 to 1050 by 10, acceleration 1.0
	 * within 0.5 to 4 by 0.5, force 15 within 1 to 48, and preset mode on.
	 */
	public GraphtecCutterSetting() {
		initTransients();
		settingName = "Default";
		condition = new GraphtecSettingValue(1, 1, 8);
		speed = new GraphtecSettingValue(400, 10, 1050, 10);
		acceleration = new GraphtecSettingValue(1.0, .5, 4, .5);
		force = new GraphtecSettingValue(15, 1, 48);
		useCondition = true;
	}
	
	@Override
	public void setName(String name) {
		settingName = name;
		proxyManager.updateProxies();
	}

	/**
	 * Checks 1 to 8 itself before GraphtecSettingValue repeats the check against its stored
	 * bounds; setCondition(9) throws and leaves both the value and the panels untouched.
	 */
	public void setCondition(int condition) {
		if (condition >= 1 && condition <= 8) {
			this.condition.setValue(condition);
			proxyManager.updateProxies();
		} else {
			throw new IllegalArgumentException("Cannot set condition to "+
					condition+": The Pen Condition must be between 1 and 8.");
		}
	}
	
	public int getCondition() {
		// The value is stored as a double and the cast truncates toward zero.
		return (int)condition.getValue();
	}
	
	/**
	 * The range check is left to GraphtecSettingValue.setValue, which throws
	 * IllegalArgumentException for a value such as 5 below the minimum 10; the proxy refresh then
	 * does not happen.
	 */
	public void setSpeed(int speed) {
		this.speed.setValue(speed);
		proxyManager.updateProxies();
	}
	
	public int getSpeed() {
		return (int)speed.getValue();
	}

	public void setForce(int force) {
		this.force.setValue(force);
		proxyManager.updateProxies();
	}
	
	public int getForce() {
		return (int)force.getValue();
	}

	public void setAcceleration(double accel) {
		this.acceleration.setValue(accel);
		proxyManager.updateProxies();
	}
	
	public double getAcceleration() {
		return acceleration.getValue();
	}
	
	/**
	 * Ignores property and type: every call makes a new panel, hands it to proxyManager.addProxy
	 * and returns what that call returns.
	 */
	@Override
	public JComponent createProxy(UIProperty property, UIType type) {
		return proxyManager.addProxy(new CutterSettingProxy());
	}
	
	/**
	 * Editor panel for the enclosing setting; it reads and writes the outer fields directly, so
	 * all its panels share one model.
	 */
	private class CutterSettingProxy extends JPanel implements
	ActionListener, FocusListener, ChangeListener, IVisualProxy {
		
		/**
		 * Guards the one-time widget build in updateProxy; the widget fields stay null until that
		 * build runs.
		 */
		boolean constructed = false;
		JTextField nameField;
		JSpinner conditionSpinner, speedSpinner, forceSpinner, accelerationSpinner;
		JLabel conditionLabel, speedLabel, accelerationLabel, forceLabel;
		JRadioButton useConditionRadio, useSettingsRadio;
		
		public CutterSettingProxy() {
			super();
		}

		@Override
		public JComponent getComponent() {
			return this;
		}

		@Override
		public void updateProxy(Object nameChange) {
			// Widgets are built on the first refresh, not in the constructor; the listeners are
			// attached here too, so no handler can run before the fields are set.
			if(!constructed) {
				setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
				this.setAlignmentX(.5f);
				
				JLabel nameLabel = new JLabel(GraphtecCutter.getString("name"));
				nameField = new JTextField();
				nameField.getDocument().addDocumentListener(new LabelListener());
				nameField.addFocusListener(this);
				
				JPanel nameSet = new JPanel();
				nameSet.setLayout(new BoxLayout(nameSet, BoxLayout.LINE_AXIS));
				nameSet.add(nameLabel);
				nameSet.add(Box.createHorizontalStrut(5));
				nameSet.add(nameField);
				add(nameSet);
				add(Box.createVerticalStrut(10));
				
				JPanel mainPanel = new JPanel();
				mainPanel.setLayout(new SpringLayout());
				
				JPanel manualPanel = new JPanel();
				manualPanel.setLayout(new SpringLayout());
				manualPanel.setBorder(getTitledBorder(""));
				
				JPanel conditionPanel = new JPanel();
				conditionPanel.setLayout(new SpringLayout());
				conditionPanel.setBorder(getTitledBorder(""));
				
				useConditionRadio = new JRadioButton(
						GraphtecCutter.getString("setting_use_condition"));
				useSettingsRadio = new JRadioButton(
						GraphtecCutter.getString("setting_use_settings"));
				ButtonGroup modeGroup = new ButtonGroup();
				modeGroup.add(useConditionRadio);
				modeGroup.add(useSettingsRadio);
				
				useConditionRadio.addActionListener(this);
				useSettingsRadio.addActionListener(this);
				// ButtonGroup.setSelected does nothing when passed false, so with preset mode off
				// neither button is selected here; the refresh step below selects the right one.
				modeGroup.setSelected(useConditionRadio.getModel(), useCondition);
				
				conditionLabel = new JLabel(GraphtecCutter.getString("condition"));
				speedLabel = new JLabel(GraphtecCutter.getString("speed"));
				accelerationLabel = new JLabel(GraphtecCutter.getString("acceleration"));
				forceLabel = new JLabel(GraphtecCutter.getString("force"));
				
				// getValue and the bounds are doubles, so the double constructor of
				// SpinnerNumberModel is used and the spinner holds Double values, which the casts
				// in stateChanged rely on.
				conditionSpinner = new JSpinner(new SpinnerNumberModel(
						condition.getValue(), condition.getMinimum(), 
						condition.getMaximum(), condition.getStep()));
				conditionSpinner.addChangeListener(this);
				
				speedSpinner = new JSpinner(new SpinnerNumberModel(
						speed.getValue(), speed.getMinimum(), 
						speed.getMaximum(), speed.getStep()));
				speedSpinner.addChangeListener(this);
				
				forceSpinner = new JSpinner(new SpinnerNumberModel(
						force.getValue(), force.getMinimum(), 
						force.getMaximum(), force.getStep()));
				forceSpinner.addChangeListener(this);
				
				accelerationSpinner = new JSpinner(new SpinnerNumberModel(
						acceleration.getValue(), acceleration.getMinimum(), 
						acceleration.getMaximum(), acceleration.getStep()));
				accelerationSpinner.addChangeListener(this);
				
				conditionPanel.add(conditionLabel);
				conditionPanel.add(conditionSpinner);
				LayoutUtil.makeCompactGrid(conditionPanel, 1, 2,
						5, 5, 3, 3);

				manualPanel.add(speedLabel);
				manualPanel.add(speedSpinner);
				manualPanel.add(forceLabel);
				manualPanel.add(forceSpinner);
				manualPanel.add(accelerationLabel);
				manualPanel.add(accelerationSpinner);
				LayoutUtil.makeCompactGrid(manualPanel, 3, 2,
						5, 5, 3, 3);

				mainPanel.add(useConditionRadio);
				mainPanel.add(conditionPanel);
				mainPanel.add(useSettingsRadio);
				mainPanel.add(manualPanel);
				LayoutUtil.makeCompactGrid(mainPanel, 4, 1,
						5, 5, 3, 3);
				mainPanel.setOpaque(false);
				
				JPanel centeredPanel = new JPanel();
				centeredPanel.setOpaque(false);
				centeredPanel.setLayout(new BoxLayout(centeredPanel, BoxLayout.LINE_AXIS));
				centeredPanel.add(Box.createHorizontalGlue());
				centeredPanel.add(mainPanel);
				centeredPanel.add(Box.createHorizontalGlue());
				
				// Pins the grid and the name field to the wider of their preferred widths so they
				// line up; a 240-pixel grid and a 40-pixel field both end up 240 wide.
				int maxWidth = Math.max(mainPanel.getPreferredSize().width, 
						nameField.getPreferredSize().width);
				Dimension size = mainPanel.getPreferredSize();
				size.width = maxWidth;
				mainPanel.setSize(size);
				mainPanel.setMaximumSize(size);
				mainPanel.setMinimumSize(size);
				
				size = nameField.getPreferredSize();
				size.width = maxWidth;
				nameField.setSize(size);
				nameField.setMaximumSize(size);
				nameField.setMinimumSize(size);
				
				add(centeredPanel);
				
				constructed = true;
			}
			
			// setText replaces the document contents, which fires LabelListener and writes this
			// same name back into settingName.
			nameField.setText(settingName);
			// SpinnerNumberModel only fires a change when the new value differs, so reloading an
			// unchanged model causes no write-back through stateChanged.
			this.speedSpinner.setValue(speed.getValue());
			this.conditionSpinner.setValue(condition.getValue());
			this.forceSpinner.setValue(force.getValue());
			this.accelerationSpinner.setValue(acceleration.getValue());
			
			if (useCondition)
				useConditionRadio.setSelected(true);
			else
				useSettingsRadio.setSelected(true);
			
			// The same enabling pattern is repeated in actionPerformed; the two must stay in step.
			conditionSpinner.setEnabled(useCondition);
			
			speedSpinner.setEnabled(!useCondition);
			accelerationSpinner.setEnabled(!useCondition);
			forceSpinner.setEnabled(!useCondition);
			
			conditionLabel.setEnabled(useCondition);
			speedLabel.setEnabled(!useCondition);
			accelerationLabel.setEnabled(!useCondition);
			forceLabel.setEnabled(!useCondition);
		}

		/**
		 * Builds a lowered etched titled frame with 5 pixels of inner padding; both callers here
		 * pass an empty title.
		 */
		private Border getTitledBorder(String string) {
			return BorderFactory.createCompoundBorder(
					new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),string),
					BorderFactory.createEmptyBorder(5, 5, 5, 5));
		}
		
		/**
		 * Only the first focus selects the whole name, so typing replaces it; later focus keeps
		 * whatever caret or selection the user left.
		 */
		private boolean firstTime = true;
		
		@Override
		public void focusGained(FocusEvent arg0) {
			if (firstTime) {
				nameField.selectAll();
				firstTime = false;
			}
		}

		@Override
		public void focusLost(FocusEvent arg0) {
		}
		
		/**
		 * Copies the field text into settingName on every kind of document change; unlike setName
		 * it does not call updateProxies, so other open panels keep showing the old name.
		 */
		private class LabelListener implements DocumentListener {

			@Override
			public void insertUpdate(DocumentEvent e) {
				settingName = nameField.getText();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				settingName = nameField.getText();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				settingName = nameField.getText();
			}
		}

		/**
		 * Matches the event source to find which spinner changed and writes its Double into that
		 * model value; setValue still range-checks it, and no proxy refresh follows.
		 */
		@Override
		public void stateChanged(ChangeEvent event) {
			if (event.getSource() == speedSpinner) {
				speed.setValue((Double)speedSpinner.getValue());
			} else if (event.getSource() == conditionSpinner) {
				condition.setValue((Double)conditionSpinner.getValue());
			} else if (event.getSource() == accelerationSpinner) {
				acceleration.setValue((Double)accelerationSpinner.getValue());
			} else if (event.getSource() == forceSpinner) {
				force.setValue((Double)forceSpinner.getValue());
			}			
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			// Both radio buttons share this handler; reading useConditionRadio.isSelected covers a
			// click on either because the ButtonGroup keeps one of them selected.
			if (event.getSource() == useConditionRadio
					|| event.getSource() == useSettingsRadio) {
				useCondition = useConditionRadio.isSelected();
				conditionSpinner.setEnabled(useCondition);
				speedSpinner.setEnabled(!useCondition);
				accelerationSpinner.setEnabled(!useCondition);
				forceSpinner.setEnabled(!useCondition);
				conditionLabel.setEnabled(useCondition);
				speedLabel.setEnabled(!useCondition);
				accelerationLabel.setEnabled(!useCondition);
				forceLabel.setEnabled(!useCondition);
			}
		}
		
	}

}
