/*
 * Holds a named Colex cutter setting with a single rotate180 flag and builds a Swing panel for
 * editing both. createProxy registers a ConfigurationProxy with the inherited proxy manager, and
 * setName refreshes every registered proxy so that each one shows the new name. Each panel builds
 * its widgets lazily on the first updateProxy call. After that, every edit of the name field
 * copies its text into settingName, and every checkbox action writes rotate180 directly, so the
 * outer object always holds the latest values without a separate save step.
 */
package onyx.cutters.colex;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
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
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

public class ColexCutterSetting extends AbstractCutterSetting {
	/**
	 * Starts false in the constructor; changed only by the panel's checkbox.
	 */
	public boolean rotate180;
	
    /**
     * Creates a new CutterSetting object.
     */
    public ColexCutterSetting() {
        super();
        initTransients();
        settingName = "Default";
        rotate180 = false;
        
    }

    public void setName(String name) {
    	this.settingName = name;
    	// Pushes the new name into every open panel through updateProxy.
    	proxyManager.updateProxies();
    }
    @Override
    public JComponent createProxy(UIProperty property, UIType context) {
    	// Each call registers a new panel, so several views of one setting can exist and all of
    	// them are refreshed together.
    	return proxyManager.addProxy(new ConfigurationProxy());
    }
    private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, ChangeListener, IVisualProxy {
    	
    	/**
    	 * Guards the one-time widget construction in updateProxy.
    	 */
    	private boolean constructed = false;
    	
        /**
         * True while updateProxy runs; stateChanged is the only handler that checks it.
         */
        private boolean updating = false;
        private JComboBox<ColexCutter.OutputFormat> outputFormat;
        private JTextField nameField;
        /**
         * Makes only the first focus gain on the name field select all of its text; later focus
         * gains leave the caret where the user puts it.
         */
        private boolean firstTime = true;
        
		private JLabel rotate180Label;
		private JCheckBox rotate180Check;
        
		@Override
		public JComponent getComponent() {
			return this;
		}
        
        @Override
        public void updateProxy(Object obj) {
            updating  = true;
            
            // The layout is built once; every later call only rewrites the name text.
            if (!constructed) {
            	this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
                this.setOpaque(false);

                nameField = new JTextField();
                // LabelListener copies the field text back to settingName on every document
                // change.
                nameField.getDocument().addDocumentListener((DocumentListener) new LabelListener());
                
                nameField.addFocusListener(this);           
                                    
                JLabel nameLabel = new JLabel(ColexCutter.getString("name"));
                
                JPanel namePanel = new JPanel();
                namePanel.setOpaque(false);
                namePanel.setLayout(new BorderLayout());
                namePanel.add(nameLabel, BorderLayout.WEST);
                namePanel.add(nameField, BorderLayout.CENTER);

                add(namePanel);
                
                JPanel rotate180Panel = new JPanel();
                rotate180Panel.setLayout(new SpringLayout());
                rotate180Panel.setOpaque(false);
                
                rotate180Label = new JLabel(ColexCutter.getString("rotate_180"));
                rotate180Check = new JCheckBox();
                rotate180Check.addActionListener(this);
                
                rotate180Panel.add(rotate180Check);
                rotate180Panel.add(rotate180Label);
                
                // The checkbox reads rotate180 only here, at construction; later updateProxy calls
                // do not resync it.
                rotate180Check.setSelected(rotate180);
                LayoutUtil.makeCompactGrid(rotate180Panel, 1, 2, 5, 5, 3, 3);

                add(Box.createVerticalStrut(5));
				add(rotate180Panel);
				add(Box.createVerticalStrut(5));
                
                constructed = true; 
            }
            
            // setText fires the document listener, which writes settingName back from the field;
            // because the field ends up with the same text, the value is unchanged after the call.
            nameField.setText(settingName);
            
            updating = false;
        }
        
        //ChangeListener
        public void stateChanged(ChangeEvent ce) {
           if (updating)
               return; 
        }

        //ActionListener
        public void actionPerformed(ActionEvent ae) {
            // Writes straight into the outer setting's field, so the change takes effect without
            // any apply step.
            if(ae.getSource() == rotate180Check && rotate180Check != null) {
            	rotate180 = rotate180Check.isSelected();
            }
        }

        @Override
        public void focusGained(FocusEvent focusevent) {
            if (focusevent.getSource() == nameField) {
                if (firstTime) {
                    nameField.selectAll();
                    firstTime = false;
                }
            }
        }

        @Override
        public void focusLost(FocusEvent focusevent) {
            
        }
        
        private Border getTitledBorder(String s) {
        	return BorderFactory.createCompoundBorder(
                    new TitledBorder(
                        BorderFactory.createEtchedBorder(
                            EtchedBorder.LOWERED), s),
                    BorderFactory.createEmptyBorder(5, 5, 5, 5));
        }
        
        
        /**
         * Each insert, remove or attribute change copies the whole field text, so settingName
         * follows every keystroke without refreshing other proxies.
         */
        private class LabelListener implements DocumentListener {
            public void insertUpdate(DocumentEvent documentevent) {
            	settingName = nameField.getText();
            }

            public void removeUpdate(DocumentEvent documentevent) {
            	settingName = nameField.getText();
            }

            public void changedUpdate(DocumentEvent documentevent) {
            	settingName = nameField.getText();
               
            }
        }


    }
    
}
