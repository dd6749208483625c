/*
 * Holds a job's name and its output scale, stored as an index into outputScaleValues, and builds a
 * Swing panel through the proxy manager to edit both. The panel's name field copies its text into
 * settingName on every edit. Once the panel is built, the combo box writes the selected index into
 * outputScale. The setters route through the active delegate: they return at once when it queues
 * the call and refresh all proxies otherwise.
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

public class ProtekCutJobSetting extends AbstractCutterSetting{

	public boolean rotate180;
	/**
	 * Index into outputScaleValues, so it must stay between 0 and 6 for the panel to build; the
	 * default of 2 selects "1 mm".
	 */
	public int outputScale;
	/**
	 * Combo entries in index order; outputScale stores a position in this array, so reordering the
	 * entries changes what saved indexes mean.
	 */
	private String[] outputScaleValues = {"0.01 mm", "0.1 mm", "1 mm", "10 mm", "0.01\"", "0.1\"", "1\""};
	
	 
	
	public ProtekCutJobSetting(){
		super();
		initTransients();
		settingName = "Default";
		outputScale = 2; 
		
		
	} 
	
	/**
	 * Returns right away when the active delegate queues the call, since the queued message calls
	 * this method again; otherwise it refreshes the proxies. The arguments are not stored.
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
     * Sets the inherited name and refreshes the proxies directly, which rewrites the name field of
     * each built panel.
     */
    public void setName(String name) {
        super.settingName = name;
        proxyManager.updateProxies();
	}

    /**
     * Each call registers one more panel with the proxy manager.
     */
    public JComponent createProxy(UIProperty property, UIType type) {
        return proxyManager.addProxy(new ConfigurationProxy());
    }

    private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener,
    ChangeListener, IVisualProxy {

		private boolean constructed = false;
		private boolean updating = false;
		
		private JTextField nameField;
		private JComboBox outputScaleCombo;
		private JLabel outputScaleLabel;
		private boolean firstTime = true;

		public JComponent getComponent() {
			return this;
		}

		// Builds the panel on the first call, then refreshes the name field.
		public void updateProxy(Object inst) {
			// While updating is true, actionPerformed ignores the combo box. The events fired as
			// items are added and the saved index is selected therefore do not overwrite
			// outputScale.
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

				JPanel outputScalePanel = new JPanel();
			    outputScalePanel.setLayout(new SpringLayout());
			      outputScalePanel.setOpaque(false);

			      outputScaleCombo = new JComboBox();
			      outputScaleCombo.setOpaque(false);
			      // The listener is attached before the items are added. Adding the first item to
			      // an empty JComboBox selects it and fires an action event, and the updating flag
			      // makes that event harmless.
			      outputScaleCombo.addActionListener(this);
			      for(int ii=0; ii < outputScaleValues.length; ++ii){
			          outputScaleCombo.addItem(outputScaleValues[ii]);
			      }			      
			      // setSelectedIndex throws IllegalArgumentException if outputScale lies outside 0
			      // to 6, which would stop the panel from being built.
			      outputScaleCombo.setSelectedIndex(outputScale);
		            outputScaleLabel = new JLabel(ProtekCutter.getString("output_scale"));
		            
		            outputScalePanel.add(outputScaleLabel);
		        
		            outputScalePanel.add(outputScaleCombo);
			      LayoutUtil.makeCompactGrid(outputScalePanel, 1, 2, 5, 5, 3, 3);


				add(Box.createVerticalStrut(5));
				add(outputScalePanel);
				add(Box.createVerticalStrut(5));

				constructed = true;
			}

			// Stuff that everything may need to set
			nameField.setText(settingName);

			// From here on, each selection the user makes in the combo box is stored in
			// outputScale.
			updating = false;
		}

		public void stateChanged(ChangeEvent e) {
			if (updating) return;
		}

		public void actionPerformed(ActionEvent ae) {

			// Stores the position, not the text; for example, picking "0.1\"" stores 5.
			if (ae.getSource() == outputScaleCombo && !updating) {
				outputScale = outputScaleCombo.getSelectedIndex();
			}
		}
	
		public void focusGained(FocusEvent fe) {
			if(fe.getSource() == nameField) {
				// Selects the whole name only on this panel's first focus gain, so later clicks
				// can place the caret normally.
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
		 * Copies the field into settingName on every insert, removal or attribute change,
		 * including those caused by updateProxy's setText, which ends with the same name it
		 * started from. The updating flag is not checked here.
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
