/*
 * Holds the per-job setting for the Valiani cutter, a name and a rotate180 flag, and supplies
 * Swing panels that edit them. createProxy registers a new ConfigurationProxy with the inherited
 * proxyManager. The panel builds its widgets on its first updateProxy call and writes user edits
 * straight into settingName and rotate180. setName pushes a programmatic rename back to every
 * registered panel through updateProxies.
 */
package onyx.cutters.valiani;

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
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

public class ValianiCutJobSetting extends AbstractCutterSetting {
	
	/**
	 * Written directly by the rotate checkbox's action listener in the panel, with no confirm
	 * step.
	 */
	public boolean rotate180;
	public ValianiCutterSetting cutterSettings;
	
	/** Creates a new instance.  all user settings are reset to defaults.*/
	public ValianiCutJobSetting() {
		initTransients();
		settingName = "Default";
		rotate180 = false;
		cutterSettings = null;
	}
	
	public void setName(String name){
		settingName = name;
		// Refreshes every registered panel so its name field shows the new name, since updateProxy
		// copies settingName into the text field.
		proxyManager.updateProxies();
	}
	
	public JComponent createProxy(UIProperty field, UIType type) {
        // The field and type arguments are ignored; each call builds a new panel over this same
        // setting and adds it to proxyManager, so several panels can edit it at once.
        return proxyManager.addProxy(new ConfigurationProxy());
    }
 
	private class ConfigurationProxy extends JPanel implements ActionListener, 
	FocusListener, ChangeListener, IVisualProxy {
		/** Has the proxy been constructed ? */
		private boolean constructed = false;
		
        /** Am I configuring the proxy now ? */
        private boolean updating = false;
       	
        /* CUT SETINGS */
        private JTextField nameField; 		/** Name of the page Settings*/
        /**
         * Cleared after the first focus gain so that only the first entry into the name field
         * selects its text, letting typing replace the default name.
         */
        private boolean firstTime = true;	/** First time enabled ?*/
        private JLabel rotate180Label;
         
        private JCheckBox rotate180Check;
		

		public ConfigurationProxy() {
			super();
		}
		
		public JComponent getComponent() {
            return this;
        }
		
		public void updateProxy(Object field) {
            updating = true;
            // Widgets are created only on the first update; later calls skip straight to
            // refreshing the name field.
            if (!constructed) {
                 setLayout(new BoxLayout(this, BoxLayout.Y_AXIS)); 
	             setOpaque(false);
	             
	        	nameField = new JTextField();
	 			nameField.getDocument().addDocumentListener(new LabelListener());
	 			nameField.addFocusListener(this);
	 			JLabel nameLabel = new JLabel(ValianiCutter.getString("name"));
	 			JPanel namePanel = new JPanel();
	 			namePanel.setOpaque(false);
	 			namePanel.setLayout(new BorderLayout());
	 			namePanel.add(nameLabel, BorderLayout.WEST);
	 			namePanel.add(nameField, BorderLayout.CENTER);
	 			add(namePanel);
	 			
	 			JPanel allPanel = new JPanel();
	            allPanel.setLayout(new SpringLayout());
	            allPanel.setOpaque(false);
	            
	            rotate180Label = new JLabel(ValianiCutter.getString("rotate_180"));
	            rotate180Check = new JCheckBox();
	            rotate180Check.addActionListener(this);
	            
	            allPanel.add(rotate180Check);
	            allPanel.add(rotate180Label);
	            
                // The checkbox takes its state from rotate180 only while the panel is being built;
                // later updateProxy calls refresh the name field alone.
                rotate180Check.setSelected(rotate180);

	            // One row by two columns must match the two components added to allPanel, checkbox
	            // then label; 5 pixels offset the grid and 3 pixels separate the cells.
	            int r = 1, c = 2, xi = 5, yi = 5, xp = 3, yp = 3;
                LayoutUtil.makeCompactGrid(allPanel, r, c, xi, yi, xp, yp);
                
                add(Box.createVerticalStrut(5));
        		add(allPanel);
        		add(Box.createVerticalStrut(5));
	            constructed = true;
            }
            // Rewriting the text fires LabelListener, which copies the same text back into
            // settingName.
            nameField.setText(settingName);
            
            updating = false;
            return;
		}
		
		public void stateChanged(ChangeEvent e){
			if (updating) {
				return;
            }
		}
		
		public void actionPerformed(ActionEvent e){
			Object source = e.getSource();
			
			// Only the rotate checkbox is acted on, and its selection is written straight into the
			// setting.
			if(source == rotate180Check && rotate180Check != null)
				rotate180 = rotate180Check.isSelected();
			
		}
		
		public void focusGained(FocusEvent arg0) {
			if (arg0.getSource() == nameField && firstTime){
				nameField.selectAll();
				firstTime = false;
			}
			
		}

		public void focusLost(FocusEvent arg0) {
		}
		
		/**Creates a titled border of a specified name, with a line and 5 pixels. of empty space around the border.*/
		private Border getTitledBorder(String name) {
			return BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), name),
					BorderFactory.createEmptyBorder(5, 5, 5, 5));
		}
		
		private class LabelListener implements DocumentListener {

			public void insertUpdate(DocumentEvent arg0) {
				// Every insert, removal or attribute change copies the whole field text into
				// settingName, so the setting follows each keystroke.
				settingName = nameField.getText();
				
			}

			public void removeUpdate(DocumentEvent arg0) {
				settingName = nameField.getText();
				
			}

			public void changedUpdate(DocumentEvent arg0) {
				settingName = nameField.getText();
				
			}
			
		}
	}
}
