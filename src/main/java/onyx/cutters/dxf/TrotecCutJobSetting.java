/*
 * Holds a job setting's name and an output scale index and builds Swing panels to edit both. The
 * index is a position in outputScaleValues, defaulting to 2, the 1 mm entry. Setters route through
 * the active-object delegate before refreshing every registered proxy; each panel builds its
 * controls on its first update, then copies settingName into the name field on every update. Edits
 * flow back directly: the text listener mirrors each change into settingName and the combo writes
 * its selected index into outputScale.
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
import javax.swing.JComboBox;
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

public class TrotecCutJobSetting extends AbstractCutterSetting {
	// default settings
	public boolean rotate180;

	/**
	 * Must stay within 0 to 6, the indexes of outputScaleValues, since the panel passes it to
	 * setSelectedIndex, which throws IllegalArgumentException for an index out of range.
	 */
	public int outputScale;

	private String[] outputScaleValues = new String[] { "0.01" + " mm",
			"0.1" + " mm", "1" + " mm", "10" + " mm", "0.01\"", "0.1\"", "1\"" };

	public TrotecCutJobSetting() {
		initTransients();
		this.settingName = "Default";
		outputScale = 2;
	}

	public void setForceConstraints(final int min, final int max,
			final int step) {
		// A true result means the call was queued to re-enter this method later, so only a false
		// result reaches the proxy refresh.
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

		private JLabel outputScaleLabel;

		private JComboBox outputScaleCombo;

		private JTextField nameField;

		private boolean constructed = false;

		private boolean updating = false;

		private boolean firstTime = true;

		public JComponent getComponent() {
			return this;
		}

		public void updateProxy(Object hint) {
			// updating stays true for the whole body so action events fired while the combo is
			// filled and selected in code are ignored.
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

				JPanel outputPanel = new JPanel();
				outputPanel.setLayout(new SpringLayout());
				outputPanel.setOpaque(false);

				outputScaleCombo = new JComboBox();
				outputScaleCombo.setOpaque(false);
				outputScaleCombo.addActionListener(this);

				// Adding the first item makes the combo select index 0 and fire an action event;
				// the updating guard keeps outputScale at its value, e.g. 2, so the next line
				// selects 1 mm rather than 0.01 mm.
				for (int i = 0; i < outputScaleValues.length; i++) {
					outputScaleCombo.addItem(outputScaleValues[i]);
				}
				outputScaleCombo.setSelectedIndex(outputScale);

				outputScaleLabel = new JLabel(TrotecCutter.getString("output_scale"));

				outputPanel.add(outputScaleLabel);
				outputPanel.add(outputScaleCombo);

				LayoutUtil.makeCompactGrid(outputPanel, 1, 2, 5, 5, 3, 3);
				add(Box.createVerticalStrut(5));
				add(outputPanel);
				add(Box.createVerticalStrut(5));

				constructed = true;
			}

			// setText replaces the document text, so LabelListener writes settingName back from
			// the field, passing through an empty string between the remove and insert events; a
			// null name leaves the field empty.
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
			if (event.getSource() == outputScaleCombo) {
				if (outputScaleCombo != null && updating == false) {
					outputScale = outputScaleCombo.getSelectedIndex();
				}
			}
		}

		public void focusGained(FocusEvent event) {
			// Selects the whole name only on the field's first focus, so the default text can be
			// overtyped once; later focus keeps the caret.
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
