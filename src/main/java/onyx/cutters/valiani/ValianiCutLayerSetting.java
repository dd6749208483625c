/*
 * Holds the per-layer setting for the Valiani cutter, a name and the index of the selected tool,
 * and supplies Swing panels that edit them. On its first update a panel reads the tool names from
 * ValianiTools.xml through ToolFileValianiXMLParser and fills a combo box with eleven entries. The
 * user's choice goes into toolSelected, and the name field writes into settingName. setName pushes
 * a programmatic rename back to every registered panel through proxyManager.
 */
package onyx.cutters.valiani;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;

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
import onyx.cutters.languages.zcc.MediaMatchZCCParserNew;
import onyx.cutters.languages.zcc.ZCCMediaMatch;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

/**
 * Contains the layer specific settings for the Valiani cutter.
 */
public class ValianiCutLayerSetting extends AbstractCutterSetting{
	
	/**
	 * Index into the eleven-entry tool combo, 0 to 10, starting at 0 as an int field; it is also
	 * the slot number the parser fills, so index 3 means the name from the Tool element whose
	 * first attribute parses to 3.
	 */
	public int toolSelected;
	/**
	 * Resolved against the working directory when the class loads, so a working directory of
	 * /app/bin gives /app/bin/../Settings; the tool and media match files sit in its
	 * CutServerAppData subfolder.
	 */
	private static final String ROOT_DATA_STORE = System.getProperty("user.dir") + File.separator+ ".." + File.separator + "Settings";
	private static final String APP_DATA_STORE = "CutServerAppData";
	
	/** Creates a new instance.  all user settings are reset to defaults.*/
	public ValianiCutLayerSetting() {
		initTransients();
		settingName = "Default";
	}
	
	public void setName(String name){
		settingName = name;
		// Refreshes every registered panel so its name field shows the new name.
		proxyManager.updateProxies();
	}
	
	public JComponent createProxy(UIProperty field, UIType type) {
        // The field and type arguments are ignored; each call adds a new panel over this same
        // setting to proxyManager.
        return proxyManager.addProxy(new ConfigurationProxy());
    }
	
	private class ConfigurationProxy extends JPanel implements ActionListener, 
	FocusListener, ChangeListener, IVisualProxy {
		/** Has the proxy been constructed ? */
		private boolean constructed = false;
		
        /** Am I configuring the proxy now ? */
        private boolean updating = false;
       	
        /* CUT LAYER SETTINGS */
        private JTextField nameField; 		/** Name of the page Settings*/
        private boolean firstTime = true;	/** First time enabled ?*/
        private JComboBox toolCombo;
        /**
         * Slot i holds the name of tool number i; slots with no matching Tool element stay null
         * and show as empty combo entries.
         */
        private String[] ToolList;

		public ConfigurationProxy() {
			super();
		}
		
		public JComponent getComponent() {
            return this;
        }
		
		public void updateProxy(Object field) {
            updating = true;
            // Widgets, including the tool list read from disk, are built only on the first update;
            // later calls only refresh the name field.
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
	            /*TOOL COMBO BOX*/
	            String rootDataStore = ROOT_DATA_STORE + File.separator + APP_DATA_STORE ;
	    		String fileName = rootDataStore + File.separator + "ValianiTools.xml";
	    		// A null worker means this parse cannot be cancelled.
	    		ToolFileValianiXMLParser tfvxmlp = new ToolFileValianiXMLParser(null);
	    		ToolList = tfvxmlp.parse(new String(fileName));
	    		// parse returns eleven empty slots when the file is missing and null when parsing
	    		// fails; the null case is replaced by eleven empty slots so the loop below can
	    		// index 0 to 10.
	    		if (ToolList == null)
	    			ToolList = new String[11];
	    		
	            JLabel toolLabel = new JLabel("Tool");
                toolCombo = new JComboBox();
                toolCombo.setEditable(false);
                // The count of eleven matches the array size the parser allocates, so a longer
                // tool list would need both changed together.
                for(int i=0;i<11;i++)
                	toolCombo.addItem(ToolList[i]);
                
                // toolSelected must lie from -1 to 10 here or setSelectedIndex throws; the
                // listener is added only afterwards, so this initial selection does not reach
                // actionPerformed.
                toolCombo.setSelectedIndex(toolSelected);
                toolCombo.addActionListener(this);     

                JPanel tp = new JPanel();
                tp.setLayout(new BoxLayout(tp, BoxLayout.X_AXIS));
                tp.add(toolLabel);
                tp.add(Box.createHorizontalStrut(5));
                tp.add(toolCombo);
                tp.add(Box.createHorizontalGlue());
             	
                add(Box.createVerticalStrut(5));
        		add(tp);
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
			if(source == toolCombo){
				
				// Stores the combo position, which is the tool number, not the tool name.
				toolSelected = toolCombo.getSelectedIndex();
				return;
			}
			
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
		
		/**Parses and reads the media match and returns it*/
		public ZCCMediaMatch readMediaMatch() {
	            // Built the same way as the tool file path, with File.separator.
	            String rootDataStore = ROOT_DATA_STORE + File.separator + APP_DATA_STORE ;
	    		// Reads ZCCmatch.xml from the same folder as the tool file; the parser gets a null
	    		// worker, and its result, null included, is returned as it is.
	    		String fileName = rootDataStore + File.separator + "ZCCmatch.xml";
	            MediaMatchZCCParserNew mmzccnp = new MediaMatchZCCParserNew(null);
	            return mmzccnp.parse(new String(fileName));
		}
		
		private class LabelListener implements DocumentListener {

		
			public void insertUpdate(DocumentEvent arg0) {
				// Every edit copies the whole field text into settingName, so the setting follows
				// each keystroke.
				settingName = nameField.getText();
				return;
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
