/*
 * Holds a layer setting's name with rotate-180 and rail-fiducials flags and builds Swing panels to
 * edit them. Setters route through the active-object delegate and then refresh every registered
 * proxy; createProxy registers a new panel each call. A panel builds its name field and two
 * checkboxes on its first update and on every update copies settingName into the field. User edits
 * go straight back into the fields: the name listener mirrors the text into settingName, and each
 * checkbox writes its own flag.
 */
package onyx.cutters.dxf;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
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

public class TrotecCutLayerSetting extends AbstractCutterSetting {
	// default settings
	public boolean rotate180;

	/**
	 * Starts false and afterwards changes only through the rail-fiducials checkbox.
	 */
	public boolean useRailFiducials;

	public TrotecCutLayerSetting() {
		initTransients();
		this.settingName = "Default";
		this.rotate180 = false;
		this.useRailFiducials = false;
	}

	public void setForceConstraints(final int min, final int max,
			final int step) {
		// If the delegate accepts the message the method returns at once and runs again later with
		// the same arguments; the refresh below is reached only when queueActiveMethod returns
		// false.
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			public void performAction() {
				setForceConstraints(min, max, step);
			}
		})) {
			return;
		}

		proxyManager.updateProxies();
	}

	private void setAcceleration(final int value) {
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			public void performAction() {
				setAcceleration(value);
			}
		})) {
			return;
		}
		proxyManager.updateProxies();
	}

	public void setName(String sName) {
		settingName = sName;
		proxyManager.updateProxies();
	}

	public JComponent createProxy(UIProperty property, UIType type) {
		return proxyManager.addProxy(new ConfigurationProxy());
	}

	private class ConfigurationProxy extends JPanel implements ActionListener,
			FocusListener, ChangeListener, IVisualProxy {

		// UI Elements
		private JTextField nameField;

		private boolean constructed = false;

		private boolean updating = false;

		private boolean firstTime = true;

		private JLabel rotate180Label;

		private JCheckBox rotate180Check;

		private JLabel railFiducialsLabel;

		private JCheckBox railFiducialsCheck;

		public JComponent getComponent() {
			return this;
		}

		public void updateProxy(Object hint) {
			// actionPerformed does not test this flag, but setSelected on a checkbox fires no
			// ActionEvent, so building the panel leaves both flags as they are.
			updating = true;

			if (!constructed) {

				setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				setOpaque(false);

				// Setting Name
				nameField = new JTextField();
				nameField.getDocument().addDocumentListener(new LabelListener());
				nameField.addFocusListener(this);

				// Layout components
				JLabel nameLabel = new JLabel(TrotecCutter.getString("name"));

				JPanel namePanel = new JPanel();
				namePanel.setOpaque(false);
				namePanel.setLayout(new BorderLayout());
				namePanel.add(nameLabel, BorderLayout.WEST);
				namePanel.add(nameField, BorderLayout.CENTER);
				add(namePanel);

				JPanel settingsPanel = new JPanel();
				settingsPanel.setLayout(new SpringLayout());
				settingsPanel.setOpaque(false);

				// Rail Fiducials
				railFiducialsLabel = new JLabel("Use Rail Fiducials");

				// Rail Fiducials Toggle Button
				railFiducialsCheck = new JCheckBox();
				railFiducialsCheck.addActionListener(this);
				settingsPanel.add(railFiducialsCheck);
				settingsPanel.add(railFiducialsLabel);

				// Checkboxes take the flag values only when the panel is first built; later
				// updates refresh the name field but not these boxes.
				railFiducialsCheck.setSelected(useRailFiducials);

				// Rotate180
				rotate180Label = new JLabel("Rotate 180");

				// Rotate180 Toggle Button
				rotate180Check = new JCheckBox();
				rotate180Check.addActionListener(this);
				settingsPanel.add(rotate180Check);
				settingsPanel.add(rotate180Label);

				rotate180Check.setSelected(rotate180);

				LayoutUtil.makeCompactGrid(settingsPanel, 2, 2, 5, 5, 3, 3);
				add(Box.createVerticalStrut(5));
				add(settingsPanel);
				add(Box.createVerticalStrut(5));

				constructed = true;
			}

			// setText replaces the text, so LabelListener rewrites settingName from the field,
			// briefly as an empty string between the remove and insert events; a null name leaves
			// the field empty.
			nameField.setText(settingName);

			updating = false;
		}

		public void stateChanged(ChangeEvent event) {
			if (updating) {
				return;
			} else {

			}
		}

		public void actionPerformed(ActionEvent event) {
			// One listener serves both checkboxes, so the event source decides which flag a click
			// updates.
			if (event.getSource() == rotate180Check) {
				if (rotate180Check != null) {
					rotate180 = rotate180Check.isSelected();
				}
			}
			if (event.getSource() == railFiducialsCheck) {
				if (railFiducialsCheck != null) {
					useRailFiducials = railFiducialsCheck.isSelected();
				}
			}
		}

		public void focusGained(FocusEvent event) {
			// Selects the whole name only on the first focus of the field, so the default can be
			// overtyped once.
			if (event.getSource() == nameField) {
				if (firstTime) {
					nameField.selectAll();
					firstTime = false;
				}
			}
		}

		public void focusLost(FocusEvent event) {
		}

		private Border getTitledBorder(String title) {
			Border titledBorder = BorderFactory.createCompoundBorder(
					new TitledBorder(BorderFactory
							.createEtchedBorder(EtchedBorder.LOWERED), title),
					BorderFactory.createEmptyBorder(5, 5, 5, 5));
			return titledBorder;
		}

		private class LabelListener implements DocumentListener {
			public void insertUpdate(DocumentEvent event) {
				// Every document change, including those caused by updateProxy's setText, rewrites
				// settingName from the field's whole text.
				settingName = nameField.getText();
			}

			public void removeUpdate(DocumentEvent event) {
				settingName = nameField.getText();
			}

			public void changedUpdate(DocumentEvent event) {
				settingName = nameField.getText();
			}
		}

	}
}
