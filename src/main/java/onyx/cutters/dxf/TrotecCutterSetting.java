/*
 * Holds the Trotec cutter settings, chiefly rotate180, which the driver's open reads to decide
 * whether to turn the cut file, plus a Swing panel that lets the user toggle it. Setters route
 * through activeDelegate: when it queues the call they return at once, and the queued message
 * calls the same setter again; otherwise they go on to call proxyManager.updateProxies. Each
 * createProxy call registers a new ConfigurationProxy, which builds its widgets on its first
 * update and writes checkbox changes straight back into rotate180.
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

/**
 * Settings for Trotec cutters
 *
 */
public class TrotecCutterSetting extends AbstractCutterSetting {
	public boolean rotate180;
	
	public  boolean useRailFiducials;
	
	public TrotecCutterSetting(){
		initTransients();
		settingName = "Default";
    	// A new setting starts with rotate180 off, so by default the driver turns the file by 180
    	// degrees.
    	rotate180 = false;
	}
	
	public void setForceConstraints(final int min, final int max, final int step) {
		// When the call is queued, the method stops here and the queued message calls
		// setForceConstraints again with the same values; otherwise the proxies are refreshed.
		if(activeDelegate.queueActiveMethod( new IActiveMessage() {
			public void performAction() { setForceConstraints(min, max, step); }}))
			return;
		this.proxyManager.updateProxies();
	}
	
	private void setAcceleration(final int value) {
		if(activeDelegate.queueActiveMethod( new IActiveMessage() {
			public void performAction() { setAcceleration(value); }}))
			return;
		this.proxyManager.updateProxies();
	}

	/**
	 * Sets the name of the setting
	 * @param settingName The new name.
	 */
	public void setName(String settingName) {
		this.settingName = settingName;
		this.proxyManager.updateProxies();
	}
	
	public JComponent createProxy(UIProperty property, UIType type) {
		return this.proxyManager.addProxy(new ConfigurationProxy());
	}

	/**
	 * Trotec settings proxy
	 *
	 */
	private class ConfigurationProxy  extends JPanel implements ActionListener, FocusListener, ChangeListener, IVisualProxy {
		/**
		 * constructed guards the one-time widget build in updateProxy. updating is true while
		 * updateProxy runs, so stateChanged can ignore events raised during the refresh.
		 */
		private boolean constructed = false;
		private boolean updating = false;
		private boolean firstTime = true;
		private JLabel rotate180Label;
		private JCheckBox rotate180Check;

		public JComponent getComponent() {
			return this;
		}

		public void updateProxy(Object arg0) {
			updating = true;

			// Widgets are built only on the first update. The checkbox takes the value of
			// rotate180 at that point, and later updates leave it as it is.
			if (!constructed) {
				setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				setOpaque(false);

				// RIGHT PANEL
				JPanel rightPanel = new JPanel();
				rightPanel.setLayout(new SpringLayout());
				rightPanel.setOpaque(false);

				rotate180Label = new JLabel();
				rotate180Label.setText(TrotecCutter.getString("rotate_180"));
				rotate180Check = new JCheckBox();
				rotate180Check.addActionListener(this);
				rightPanel.add(rotate180Check);
				rightPanel.add(rotate180Label);
				rotate180Check.setSelected(rotate180);

				// Lays out one row of two cells, with the checkbox first and then its label.
				LayoutUtil.makeCompactGrid(rightPanel, 1, 2, 5, 5, 3, 3);

				// ADD ELEMENTS TO THE MAIN PANEL
				add(Box.createVerticalStrut(5));
				
				add(rightPanel);
				add(Box.createVerticalStrut(5));
				constructed = true;
			}

			updating = false;
		}

		/* ACTION LISTENERS */
		public void stateChanged(ChangeEvent evt) {
			if (updating)
				return;
		}

		public void actionPerformed(ActionEvent e) {
			// Copies the checkbox state into rotate180 at once, without queueing through
			// activeDelegate, which makes it the value the driver reads in open.
			if (e.getSource() == rotate180Check && rotate180Check != null) {
				rotate180 = rotate180Check.isSelected();
			}
		}
		
		public void focusGained(FocusEvent e) {}
		
		public void focusLost(FocusEvent e) {
		}

		private Border getTitledBorder(String title) {
			return BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), title), BorderFactory.createEmptyBorder(5,5,5,5));
		}
		
		private class LabelListener implements DocumentListener {

			public void insertUpdate(DocumentEvent e) {
				
			}

			public void removeUpdate(DocumentEvent e) {
				
			}

			public void changedUpdate(DocumentEvent e) {
				
			}
		}
	}
}
