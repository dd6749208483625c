/*
 * Holds the rotate180 flag that GenericDXFCutterDriver.open reads, and builds a Swing panel,
 * registered with the proxy manager, whose checkbox writes that flag. The setters route through
 * the active delegate. When the delegate queues the call, they return at once; otherwise they
 * refresh every registered proxy.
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

public class GenericDXFCutterSetting extends AbstractCutterSetting{

	/**
	 * The driver reads this to choose between a zero and a π rotation; it starts false and changes
	 * only through the checkbox.
	 */
	public boolean rotate180;
	public boolean useRailFiducials;
	
	public GenericDXFCutterSetting(){
		super();
		initTransients();
		settingName = "Default";
		rotate180 = false;
	} 
	
	/**
	 * When queueActiveMethod returns true, the method returns and leaves the work to the queued
	 * message, which calls this same method again. Only when it returns false are the proxies
	 * refreshed here. The three arguments are not stored anywhere.
	 */
	public void setForceConstraints(final int min, final int max, final int step) {
		if(activeDelegate.queueActiveMethod(new IActiveMessage() {
			public void performAction() {setForceConstraints(min, max, step);} }))
			return;
		proxyManager.updateProxies();
	}
	
	private void setAcceleration(final int value) {
		if(activeDelegate.queueActiveMethod(new IActiveMessage() {
			public void performAction() {setAcceleration(value);} }))
			return;
		proxyManager.updateProxies();
	}
	
    /**
     * Writes the inherited name and refreshes the proxies directly, without routing through the
     * active delegate.
     */
    public void setName(String name) {
        super.settingName = name;
        proxyManager.updateProxies();
	}

    /**
     * Each call registers a new ConfigurationProxy with the proxy manager, so one setting can have
     * several live panels.
     */
    public JComponent createProxy(UIProperty property, UIType type) {
        return proxyManager.addProxy(new ConfigurationProxy());
    }

    private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener,
    ChangeListener, IVisualProxy {

		/**
		 * Set once the panel is built, so later updateProxy calls leave the components and the
		 * checkbox state untouched.
		 */
		private boolean constructed = false;
		private boolean updating = false;
		private boolean firstTime = true;
		private JLabel rotate180Label;
		private JCheckBox rotate180Check;

		public JComponent getComponent() {
			return this;
		}

		// Builds the panel on the first call only.
		public void updateProxy(Object inst) {
			// The flag stays true while the panel is built; stateChanged returns early while it is
			// set.
			updating = true;

			if(constructed == false){
				setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				setOpaque(false);

				JPanel rotate180Panel = new JPanel();
				rotate180Panel.setLayout(new SpringLayout());
				rotate180Panel.setOpaque(false);

				rotate180Label = new JLabel();
				rotate180Label.setText(GenericDXFCutter.getString("rotate_180"));
				rotate180Check = new JCheckBox();
				rotate180Check.addActionListener(this);
				rotate180Panel.add(rotate180Check);
				rotate180Panel.add(rotate180Label);
			    // The checkbox copies rotate180 only when the panel is first built, so later
			    // changes to the field made elsewhere are not shown by later updateProxy calls.
			    rotate180Check.setSelected(rotate180);

				LayoutUtil.makeCompactGrid(rotate180Panel, 1, 2, 5, 5, 3, 3);


				add(Box.createVerticalStrut(5));
				add(rotate180Panel);
				add(Box.createVerticalStrut(5));

				constructed = true;
			}


			updating = false;
		}

		public void stateChanged(ChangeEvent e) {
			if (updating) return;
		}

		/**
		 * Copies the checkbox state straight into rotate180 on each click; the updating flag is
		 * not consulted here.
		 */
		public void actionPerformed(ActionEvent ae) {

			if (ae.getSource() == rotate180Check && rotate180Check != null) {
				rotate180 = rotate180Check.isSelected();
			}

		}
	
		public void focusGained(FocusEvent fe) {
			
		}
		public void focusLost(FocusEvent fe) {

		}

		private Border getTitledBorder(String title) {
			return BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), title), BorderFactory.createEmptyBorder(5,5,5,5));
		}

		private class LabelListener implements DocumentListener {
			public void insertUpdate(DocumentEvent evt) {

			}
			public void removeUpdate(DocumentEvent evt) {

			}
			public void changedUpdate(DocumentEvent evt) {

			}
		}
    }

}
