/*
 * Holds the Protek cutter's rotate-180 flag and builds Swing panels that let the user toggle it.
 * Setters route through the active-object delegate and, once run, refresh every registered proxy;
 * createProxy registers a new panel each call. Each panel builds its checkbox on its first update
 * and writes user clicks straight back into rotate180, which the driver reads when it writes the
 * DXF.
 */
package onyx.cutters.dxf;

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

public class ProtekCutterSetting extends AbstractCutterSetting {
	// default settings
	public boolean rotate180;

	public boolean useRailFiducials;

	public ProtekCutterSetting() {
		initTransients();
		this.settingName = "Default";
		rotate180 = false;
	}

	public void setForceConstraints(final int min, final int max,
			final int step) {
		// When queueActiveMethod returns true the call was queued and this method returns at once;
		// the queued message calls it again with the same arguments, and proxies are refreshed
		// only on a run where the delegate returns false.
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

	/**
	 * Sets the name directly, without the active delegate, then refreshes every proxy.
	 */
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
		private JLabel rotate180Label;

		private JCheckBox rotate180Check;

		private boolean constructed = false;

		private boolean updating = false;

		private boolean firstTime = true;

		public JComponent getComponent() {
			return this;
		}

		public void updateProxy(Object hint) {
			updating = true;

			// The panel is built only on the first update; constructed stays true afterwards, so
			// later updates leave the checkbox as it is even if rotate180 changed elsewhere.
			if (!constructed) {

				setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				setOpaque(false);

				// Rotate180
				JPanel rotatePanel = new JPanel();
				rotatePanel.setLayout(new SpringLayout());
				rotatePanel.setOpaque(false);

				rotate180Label = new JLabel();
				rotate180Label.setText(ProtekCutter.getString("rotate_180"));

				// Rotate180 Toggle Button
				rotate180Check = new JCheckBox();
				rotate180Check.addActionListener(this);
				rotatePanel.add(rotate180Check);
				rotatePanel.add(rotate180Label);

				// Selecting in code fires no ActionEvent, so this does not write rotate180 back.
				rotate180Check.setSelected(rotate180);

				LayoutUtil.makeCompactGrid(rotatePanel, 1, 2, 5, 5, 3, 3);
				add(Box.createVerticalStrut(5));
				add(rotatePanel);
				add(Box.createVerticalStrut(5));

				constructed = true;
			}

			updating = false;
		}

		public void stateChanged(ChangeEvent event) {
			if (updating) {
				return;
			} else {

			}
		}

		/**
		 * Runs on user clicks; the new state is written straight into rotate180 without queuing
		 * through the delegate.
		 */
		public void actionPerformed(ActionEvent event) {
			if (event.getSource() == rotate180Check) {
				if (rotate180Check != null) {
					rotate180 = rotate180Check.isSelected();
				}
			}
		}

		public void focusGained(FocusEvent event) {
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
			}

			public void removeUpdate(DocumentEvent event) {
			}

			public void changedUpdate(DocumentEvent event) {
			}
		}

	}
}
