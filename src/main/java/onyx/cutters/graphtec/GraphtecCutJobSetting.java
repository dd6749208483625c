package onyx.cutters.graphtec;

import java.awt.Component;
import java.awt.Dimension;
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
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

/**
 * Graphtec specific Cut Job Setting. 
 *
 */
public class GraphtecCutJobSetting extends AbstractCutterSetting {
	
	/**
	 * The alignment to use for media - options are 4 mark alignment
	 * and multi mark alignment.
	 * 0 =  4 Mark;
	 * 1 =  Multi mark
	 */
	public int alignment;   
	
	/**
	 * After cut action:
	 * 0 = return to origin
	 * 1 = feed to end
	 */
	public int afterCutAction;

	
	/**
	 *  Constructor for Onyx cutter setting object and does bean-ish/onyx initialization. 
	 */
	public GraphtecCutJobSetting() { 
		super();
		// Transient state such as the proxy manager is set up first, since setName uses it.
		initTransients();
		settingName = "Default";
		// These defaults double as combo box indices, so they must stay 0 or 1 to match the two
		// items added to each combo.
		alignment = 1; // 1 = Multi Mark
		afterCutAction = 1; // 1 = feed to end.
	}
	
	/**
	 * Sets the Cutter Setting's name - should be unique  
	 * @param name
	 */
	public void setName(String name) {
		settingName = name;
		// Pushes the new name into every registered proxy; typing in the proxy's own field only
		// assigns settingName and does not call this.
		proxyManager.updateProxies();	
	}	
	
	/**
	 * Returns the alignment; select box contents
	 * 
	 * @return
	 */
	public int getAlignment() {
		return alignment;
	}

	/**
	 * Returns the after cut action
	 * 
	 * @return
	 */
	public int getAfterCutAction() {
		return afterCutAction;
	}

	/**
	 * Returns a new CutJobSetting Proxy for the default Cutjob settings.
	 * 
	 */
	public JComponent createProxy(UIProperty property, UIType type) {
		// The property and type arguments are ignored; each call registers a fresh proxy with the
		// manager.
		return proxyManager.addProxy(new CutterSettingProxy());
	}

	
	/**
	 * CutterSettingProxy - a proxy for the Graphtec cutter setting based on Onyx's default cutter setting
	 * proxy
	 */
	private class CutterSettingProxy extends JPanel implements ActionListener, FocusListener, ChangeListener, IVisualProxy {
		
		/**
		 * Contruction Flag indicating completion of initialization
		 */
		boolean constructed = false;
		
		/**
		 * JTextField which shows name of this cutterSetting
		 */
		JTextField nameField;
		
		
		/**
		 * The combo box for selecting marks to be used for the job.
		 * 0 =  4 Mark;
		 * 1 =  Multi mark
		 */
		private JComboBox alignmentCombo;
		private JLabel alignmentLabel;
		
		/**
		 * The combo box for select post-cut job action.
		 * 0 == RETURN_TO_ORIGIN,
		 * 1 == FEED_TO_END
		 * 
		 * TODO: define these as constants somewhere.
		 * 
		 */
		private JComboBox afterCutActionCombo;
		private JLabel afterCutActionLabel;
		
		/**
		 * Used to indicate the first time an action is taken as it relates to focus.
		 */
		private boolean firstTime = true;
		
		
		
		/**
		 * The UI is built lazily on the first call to updateProxy.
		 *
		 */
		public CutterSettingProxy() {
			
		}
		
		public JComponent getComponent() {
			return this;
		}
		
		/**
		 * Updates the sub-UI relating to the Graphtec-specifics
		 * 
		 */
		public void updateProxy(Object source) {
			// The UI is built once; later calls only refresh the name field, so combo selections
			// are not resynced from the fields afterwards.
			if (!constructed) {
				setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				setAlignmentX(Component.CENTER_ALIGNMENT);
				
				// named stuff to the top.
				JLabel nameLabel = new JLabel(GraphtecCutter.getString("name"));
				nameField = new JTextField();
				nameField.getDocument().addDocumentListener(new LabelListener());
				nameField.addFocusListener(this);
				
				JPanel namePanel = new JPanel();
				namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.X_AXIS));
				namePanel.add(nameLabel);
				namePanel.add(Box.createHorizontalStrut(5));
				namePanel.add(nameField);
				add(namePanel);			
				
				add(Box.createVerticalStrut(10));
				
				// Create the panel with the cutter specific input stuffs.
	        	JPanel specificsPanel = new JPanel();
	        	specificsPanel.setLayout(new SpringLayout());
	        	
	        	// Create what will be key config panels
	        	JPanel cutJobPanel = new JPanel();
	        	cutJobPanel.setLayout(new SpringLayout());
	        	cutJobPanel.setBorder(getTitledBorder("")); // TODO: use settable string value.
	      
	        	JPanel cutterConfigPanel = new JPanel();
	        	cutterConfigPanel.setLayout(new SpringLayout());
	        	cutterConfigPanel.setBorder(getTitledBorder("")); // TODO: use settable string value.
	        	
	        	// Add combo box for select alignment - 4 mark or multi mark
	        	alignmentCombo = new JComboBox();
	        	alignmentLabel = new JLabel();
	        	alignmentLabel.setText(GraphtecCutter.getString("number_of_marks_title"));
	        	alignmentCombo.addItem(GraphtecCutter.getString("use_four_marks_option"));
	        	alignmentCombo.addItem(GraphtecCutter.getString("use_multi_marks_option"));
	        	alignmentCombo.setEditable(false);
	        	// The item order above must match the meaning of alignment, 0 for four marks and 1
	        	// for multi mark, because the index is stored directly.
	        	alignmentCombo.setSelectedIndex(alignment);
	        	// The listener is attached after the initial selection so that setting it does not
	        	// write back through actionPerformed.
	        	alignmentCombo.addActionListener(this);	
	        	
	        	// Add combo boxes to the focal panel.
	        	specificsPanel.add(alignmentLabel);
	        	specificsPanel.add(alignmentCombo);
        	
	        	// Add combo box for select after cut actions
	        	afterCutActionCombo = new JComboBox();
	        	afterCutActionLabel = new JLabel();
	        	afterCutActionLabel.setText(GraphtecCutter.getString("after_cut_action"));
	        	afterCutActionCombo.addItem(GraphtecCutter.getString("return_to_origin"));
	        	afterCutActionCombo.addItem(GraphtecCutter.getString("feed_to_end"));
		        afterCutActionCombo.setEditable(false);
		        // Item order must match afterCutAction, 0 for return to origin and 1 for feed to
		        // end.
		        afterCutActionCombo.setSelectedIndex(afterCutAction);
		        afterCutActionCombo.addActionListener(this);	
		        
		        // Add combo boxes to the focal panel.
		        specificsPanel.add(afterCutActionLabel);
		        specificsPanel.add(afterCutActionCombo);
		        
		        //Make specificsPanel the right size in the Spring model
	        	LayoutUtil.makeCompactGrid(specificsPanel,
                                     2, 2, 	 //rows, cols
                                     5, 5,        //initX, initY
                                     5, 5);       //xPad, yPad
	        	
	        	specificsPanel.setOpaque(false);
	        	
	        	// center things
	        	JPanel specialLevelPad = new JPanel();
	        	specialLevelPad.setOpaque(false);
	        	specialLevelPad.setLayout(new BoxLayout(specialLevelPad, BoxLayout.X_AXIS));
	        	specialLevelPad.add(Box.createHorizontalGlue());
	        	specialLevelPad.add(specificsPanel);
	        	specialLevelPad.add(Box.createHorizontalGlue());
	        	
	        	// align things
	        	int width = Math.max(specificsPanel.getPreferredSize().width, nameField.getPreferredSize().width); 
	        	Dimension d = specificsPanel.getPreferredSize();
	        	d.width = width;
	        	specificsPanel.setSize(d);
	        	specificsPanel.setMaximumSize(d);
	        	specificsPanel.setMinimumSize(d);
	        	
	        	d = nameField.getPreferredSize();
	        	d.width = width;
	        	nameField.setSize(d);
	        	nameField.setMaximumSize(d);
	        	nameField.setMinimumSize(d);
		        		        
		        add(specialLevelPad);
				
				constructed = true;
			}
			// Setting the text fires the document listener, which writes the same value back into
			// settingName.
			nameField.setText(settingName);
		}
		
		private Border getTitledBorder(String title) {
			Border pageBorder = BorderFactory.createCompoundBorder( 
													new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), title),
													BorderFactory.createEmptyBorder( 5, 5, 5, 5 ));
			return pageBorder;
		}
		
		public void focusGained(FocusEvent e) {
			// Selects the whole name only on the first focus, so later focus changes keep the
			// user's cursor position.
			if (firstTime) {
				nameField.selectAll();
				firstTime = false;
			}
		}
		
		
		public void focusLost(FocusEvent e) {
			// nothing
		}
		
		public void stateChanged(ChangeEvent e) {
			//NOP
		}

		
		/**
		 * Handles a selection in the alignment or after cut action combo box.
		 * 
		 * 
		 */
		public void actionPerformed(ActionEvent e) {
			// Only handle actions from the setting combo boxes.
			if (e.getSource() == alignmentCombo) {
                // The selected index is stored as the setting value, so the item order and the
                // field encoding must agree.
                alignment = alignmentCombo.getSelectedIndex();
            }
			if (e.getSource() == afterCutActionCombo) {
				afterCutAction = afterCutActionCombo.getSelectedIndex();
			}
		}
		
		
		/**
		 * Inner class used to handle input on the nameField.
		 */
		private class LabelListener implements DocumentListener {
			public void insertUpdate(DocumentEvent e) {
				// Every edit immediately overwrites settingName, including an empty field when all
				// text is deleted.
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
