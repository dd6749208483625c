/*
 * Holds a named cut-layer setting with rotate180 and rail-fiducials flags, both false by default,
 * and supplies a Swing panel to edit it. createProxy registers a new ConfigurationProxy with the
 * proxy manager each time it is called. The first updateProxy builds the name row and a two-by-two
 * grid of check boxes; later calls only reset the name text. Edits flow from the widgets straight
 * into the setting fields, and setName flows back by refreshing all proxies.
 */
package onyx.cutters.icut;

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

public class MultiVisionCutLayerSetting extends AbstractCutterSetting {
	public boolean rotate180;
	public boolean useRailFiducials;

	public MultiVisionCutLayerSetting() {
		super();
		initTransients();

		this.settingName = "Default";
		this.rotate180 = false;
		this.useRailFiducials = false;

	}

	public void setForceConstraints(final int min, final int max, final int increment) {
		// If queueActiveMethod takes the message, this call returns at once and the method is
		// invoked again later with the same min, max and increment; otherwise the proxies are
		// refreshed here.
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			public void performAction() {
				setForceConstraints(min, max, increment);
			}
		}))
			return;
		proxyManager.updateProxies();
	}

	@SuppressWarnings("unused")
	private void setAcceleration(final int acceleration) {
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			public void performAction() {
				setAcceleration(acceleration);
			}
		}))
			return;
		proxyManager.updateProxies();
	}

	public void setName(String name) {
		// The name is stored before updateProxies so that each panel's name field is set to the
		// new value; the field's listener then writes the same text back.
		this.settingName = name;
		proxyManager.updateProxies();
	}

	public JComponent createProxy(UIProperty property, UIType uiType) {
		return proxyManager.addProxy(new ConfigurationProxy());
	}

	private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, ChangeListener,
			IVisualProxy {

		/**
		 * updateProxy raises updating while it fills widgets, so stateChanged returns early for
		 * events it triggers; constructed limits widget creation to the first call.
		 */
		private boolean constructed = false;
		private boolean updating = false;

		/** Name field for the setting. */
		private JTextField nameField;
		private boolean firstTime = true;

		private JLabel rotate180Label;
		private JCheckBox rotate180Check;

		private JLabel railFiducialsLabel;
		private JCheckBox railFiducialsCheck;

		public JComponent getComponent() {
			return this;
		}

		public void updateProxy(Object object) {
			updating = true;
			if (!constructed) {
				setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				setOpaque(false);

				// Setting name goes at top
				nameField = new JTextField();
				// The document listener keeps settingName equal to the field text, including text
				// set by updateProxy.
				nameField.getDocument().addDocumentListener(new LabelListener());
				nameField.addFocusListener(this);

				JLabel nameLabel = new JLabel(MultiVisionCutter.getString("name"));
				{
					JPanel temp;
					temp = new JPanel();
					temp.setOpaque(false);
					temp.setLayout(new BorderLayout());
					temp.add(nameLabel, BorderLayout.WEST);
					temp.add(nameField, BorderLayout.CENTER);
					this.add(temp);
				}

				{
					JPanel generalPanel = new JPanel(); // where all the general
					// stuff goes
					generalPanel.setLayout(new SpringLayout());
					generalPanel.setOpaque(false);

					railFiducialsLabel = new JLabel("Use Rail Fiducials");
					railFiducialsCheck = new JCheckBox();
					railFiducialsCheck.addActionListener(this);
					generalPanel.add(railFiducialsCheck);
					generalPanel.add(railFiducialsLabel);
					railFiducialsCheck.setSelected(useRailFiducials);

					// The rotate label text comes from ZCCCutter's resources under the key
					// rotate_180, whereas the name label uses MultiVisionCutter.
					rotate180Label = new JLabel(ZCCCutter.getString("rotate_180"));
					rotate180Check = new JCheckBox();
					rotate180Check.addActionListener(this);
					generalPanel.add(rotate180Check);
					generalPanel.add(rotate180Label);

					rotate180Check.setSelected(rotate180);

					// Two rows of two cells: the rail-fiducials check box and label first, then
					// the rotate180 check box and label.
					LayoutUtil.makeCompactGrid(generalPanel, 2, 2, 5, 5, 3, 3);

					add(Box.createVerticalStrut(5));
					add(generalPanel);
					add(Box.createVerticalStrut(5));
				}

				constructed = true;
			}
			nameField.setText(settingName);

			updating = false;
		}

		public void stateChanged(ChangeEvent event) {
			if (updating)
				return;

		}

		public void actionPerformed(ActionEvent event) {
			// The event source is compared against each check box in turn, so a click updates only
			// the flag of the box that fired.
			if (event.getSource() == rotate180Check && rotate180Check != null) {
				rotate180 = rotate180Check.isSelected();
			}
			if (event.getSource() == railFiducialsCheck && railFiducialsCheck != null) {
				useRailFiducials = railFiducialsCheck.isSelected();
			}

		}

		public void focusGained(FocusEvent event) {
			if (event.getSource() == nameField) {
				// Text is selected on the first focus only; firstTime then stays false for the
				// life of this panel.
				if (firstTime) {
					nameField.selectAll();
					firstTime = false;
				}
			}
		}

		public void focusLost(FocusEvent arg0) {
		}

		private Border getTitledBorder(String title) {
			return BorderFactory.createCompoundBorder(
					new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), title),
					BorderFactory.createEmptyBorder(5, 5, 5, 5));
		}

		private class LabelListener implements DocumentListener {

			public void insertUpdate(DocumentEvent e) {
				// Each document change copies the full field text, so settingName tracks every
				// keystroke without waiting for focus to be lost.
				settingName = nameField.getText();
			}

			public void removeUpdate(DocumentEvent e) {
				settingName = nameField.getText();
			}

			public void changedUpdate(DocumentEvent e) {
				settingName = nameField.getText();
			}
		}
	}

}
