/*
 * Holds a layer setting's name plus the rotate180 and useRailFiducials flags, and builds a Swing
 * panel through the proxy manager to edit them. The name field copies its text into settingName on
 * each edit, and each checkbox writes its own flag on each click. The checkboxes take their state
 * from the flags only when the panel is first built, but every updateProxy call rewrites the name
 * field. The setters route through the active delegate: they return at once when it queues the
 * call and refresh all proxies otherwise.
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

public class ProtekCutLayerSetting extends AbstractCutterSetting{

	/**
	 * Both flags start false in the constructor, and within this class they change only through
	 * the panel's checkboxes.
	 */
	public boolean rotate180;
	public boolean useRailFiducials;
	
	 
	
	public ProtekCutLayerSetting(){
		super();
		initTransients();
		settingName = "Default";
		rotate180 = false;
		useRailFiducials = false;

	} 
	
	/**
	 * A true result from queueActiveMethod means the queued message will call this method again,
	 * so this call returns; otherwise the proxies are refreshed. The arguments are not stored.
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
     * Sets the inherited name and refreshes the proxies directly, so each built panel's name field
     * shows the new value.
     */
    public void setName(String name) {
        super.settingName = name;
        proxyManager.updateProxies();
	}

    /**
     * Each call registers one more panel with the proxy manager, and each keeps its own
     * components.
     */
    public JComponent createProxy(UIProperty property, UIType type) {
        return proxyManager.addProxy(new ConfigurationProxy());
    }

    private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener,
    ChangeListener, IVisualProxy {

		private boolean constructed = false;
		private boolean updating = false;
		
		private JTextField nameField;
		private boolean firstTime = true;
		private JLabel rotate180Label;
		private JCheckBox rotate180Check;
		private JLabel railFiducialsLabel;
		private JCheckBox railFiducialsCheck;

		public JComponent getComponent() {
			return this;
		}

		// Builds the panel on the first call, then refreshes the name field.
		public void updateProxy(Object inst) {
			// Set during the build and the name refresh; stateChanged returns early while it is
			// set, and no other handler reads it.
			updating = true;

			if(constructed == false){
				setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				setOpaque(false);

				nameField = new JTextField();
				nameField.getDocument().addDocumentListener(new LabelListener());
				nameField.addFocusListener(this);

				JLabel jl = new JLabel(ProtekCutter.getString("name"));
				JPanel jp = new JPanel();
				jp.setOpaque(false);
				jp.setLayout(new BorderLayout());
				jp.add(jl, BorderLayout.WEST);
				jp.add(nameField, BorderLayout.CENTER);
				add(jp);

				JPanel yjp = new JPanel();
			      yjp.setLayout(new SpringLayout());
			      yjp.setOpaque(false);

			      // Both checkbox labels use fixed text, unlike the name label, which is looked up
			      // by key.
			      railFiducialsLabel = new JLabel("Use Rail Fiducials");
			      railFiducialsCheck = new JCheckBox();
			      railFiducialsCheck.addActionListener(this);
			      yjp.add(railFiducialsCheck);
			      yjp.add(railFiducialsLabel);
			      // The checkbox takes useRailFiducials only at first build; later updateProxy
			      // calls do not resync it.
			      railFiducialsCheck.setSelected(useRailFiducials);
			          
			      rotate180Label = new JLabel("Rotate 180");
			      rotate180Check = new JCheckBox();
			      rotate180Check.addActionListener(this);
			      yjp.add(rotate180Check);
			      yjp.add(rotate180Label);
			      rotate180Check.setSelected(rotate180);
			  
			      
			      // The four components were added as two checkbox-then-label pairs, rail
			      // fiducials first, then rotation.
			      LayoutUtil.makeCompactGrid(yjp, 2, 2, 5, 5, 3, 3);


				add(Box.createVerticalStrut(5));
				add(yjp);
				add(Box.createVerticalStrut(5));

				constructed = true;
			}

			// Stuff that everything may need to set
			nameField.setText(settingName);

			updating = false;
		}

		public void stateChanged(ChangeEvent e) {
			if (updating) return;
		}

		/**
		 * Two independent checks, each writing only the flag of the box that fired; the updating
		 * flag is not consulted, so every click is stored at once.
		 */
		public void actionPerformed(ActionEvent ae) {

			if (ae.getSource() == rotate180Check && rotate180Check != null) {
				rotate180 = rotate180Check.isSelected();
			}
			if (ae.getSource() == railFiducialsCheck && railFiducialsCheck != null) {
				useRailFiducials = railFiducialsCheck.isSelected();
			}
		}
	
		public void focusGained(FocusEvent fe) {
			// Selects all the name text only on this panel's first focus gain; later focus events
			// on the field do nothing.
			if(fe.getSource() == nameField) {
				if (firstTime) {
					nameField.selectAll();
					firstTime = false;
				}
				return;
			}
		}
		public void focusLost(FocusEvent fe) {

		}

		private Border getTitledBorder(String title) {
			return BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), title), BorderFactory.createEmptyBorder(5,5,5,5));
		}



		/**
		 * Copies the field into settingName on each insert, removal or attribute change, including
		 * those caused by updateProxy's setText, so the stored name always matches the field.
		 */
		private class LabelListener implements DocumentListener {
			public void insertUpdate(DocumentEvent evt) {
				settingName = nameField.getText();
			}
			public void removeUpdate(DocumentEvent evt) {
				settingName = nameField.getText();
			}
			public void changedUpdate(DocumentEvent evt) {
				settingName = nameField.getText();
			}
		}
    }

}
