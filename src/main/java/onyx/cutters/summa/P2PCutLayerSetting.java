/*
 * Holds the per-layer cutting options for a knife-based cutter and supplies a Swing panel to edit
 * them. The public fields (tool index, knife velocity, knife pressure, knife and flex flags) are
 * the stored values. ConfigurationProxy builds its widgets once, on the first updateProxy call,
 * from those fields. Its listeners then write each user change straight back to the enclosing
 * setting. The updating flag makes the listeners ignore events fired while the panel is being
 * built.
 */
package onyx.cutters.summa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.core.cutter.AbstractCutterSetting;
import onyx.core.cutter.ICutterSetting;
import onyx.cutters.languages.dmpl.DMPL;
import onyx.cutters.languages.dmpl.DMPLSetting;
import onyx.cutters.languages.dmpl.DMPLTool;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

@LanguageResourceKey("cutters/summa")
public class P2PCutLayerSetting extends AbstractCutterSetting
{
	/**
	 * Nested DMPL settings; initTransients passes its call on to each one.
	 */
	private LinkedList<DMPLSetting> settings;
	public boolean knifeTool;
	public boolean flexTool;
	/**
	 * Velocity choices offered in the combo box, highest first; knifeVelocity stores the chosen
	 * entry parsed to an int.
	 */
	private String[] knifeVelocityValues = {"1000","900", "800", "700", "600", "500", "400", "300", "200", "100"};
	public int knifeVelocity;
	/**
	 * Index into supportedTools, which matches the order of the tool combo box entries.
	 */
	public int toolSelected;
	public int knifePressure;
	/**
	 * Must be set through the two-argument constructor before the editor is built, since
	 * updateProxy reads its length.
	 */
	private DMPLTool[] supportedTools;
	/**
	 * Upper bound of the knife pressure spinner.
	 */
	private int maxPressure;
	public boolean UseCutterDefault;
	
	public P2PCutLayerSetting()
	{
		// Runs before settings is assigned, which is why initTransients checks settings for null.
		this.initTransients();
		this.settings = new LinkedList<DMPLSetting>();
		super.settingName = "Layer Default";
		//default values
		this.knifeTool = true;
		this.flexTool = false;
		this.toolSelected = 0;
		this.knifeVelocity = 400;
		this.knifePressure = 120;
		//Default max pressure
		this.maxPressure = 400;
	}
	
	public P2PCutLayerSetting(DMPLTool[] TOOLS, int maxKnifePressure)
	{
		this();
		this.supportedTools = TOOLS;
		this.maxPressure = maxKnifePressure;
		this.settings.addAll(this.settings);
	}
	
	@Override
	public void initTransients()
	{
		super.initTransients();
		// Null both on the first call from the constructor and whenever the list was never set.
		if(this.settings != null)
		{
			for (DMPLSetting dmplSetting : this.settings)
			{
				dmplSetting.initTransients();
			}
		}
	}
	
	public Collection<DMPLSetting> getSettings()
	{
		return this.settings;
	}
	
	@Override
	public JComponent createProxy(UIProperty aProperty, UIType aType)
	{
		// Only the configuration UI property gets a real editor, registered with the proxy
		// manager; every other property gets an empty panel.
		if (aProperty == ICutterSetting.CONFIGURATION_UI)
		{
			return this.proxyManager.addProxy(new ConfigurationProxy());
		}
		return new JPanel();
	}
	
	private static String getString(String aKey) {
        // Looks strings up under the SummaCutterSetting class key, not this class.
        return ResourceProvider.Factory.getInstance().getString(SummaCutterSetting.class, aKey);
    }
	
	/**
	 * A private inner class that defines a UI component to edit this layer setting.
	 */
	private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, ChangeListener, IVisualProxy
	{
		
		boolean constructed = false;
		/**
		 * True while updateProxy runs, so events fired by filling and selecting the widgets do not
		 * overwrite the stored fields.
		 */
		private boolean updating = false;
		JTextField nameField;
		boolean firstTime = true;
		private JComboBox toolCombo;
		private JComboBox velocityCombo;
		private JSpinner knifePressureSpinner;
		private JSpinner dragOffsetSpinner;
		private JSpinner penPressureSpinner;
		private JSpinner pouncePressureSpinner;
		private JSpinner pounceGapSpinner;
		private JLabel toolLabel;
		private JLabel velocityLabel;
		private JLabel knifePressureLabel;
		private JLabel dragOffsetLabel;
		private JLabel penPressureLabel;
		private JLabel pouncePressureLabel;
		private JLabel pounceGapLabel;
		private boolean toolSetting = false;
		
		public JComponent getComponent()
		{
			return this;
		}
		
		public void updateProxy(Object aData)
		{
			// The widgets are built only once; later calls just toggle the updating flag.
			this.updating = true;
			if (!this.constructed)
			{
				setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
                setAlignmentX(0.5f);

				JLabel nameLabel = new JLabel(getString("name"));
                nameField = new JTextField();
           
                // Copies every edit of the text into settingName, so the name is stored without a
                // separate apply step.
                nameField.getDocument().addDocumentListener(new LabelListener());
                nameField.addFocusListener(this);

                JPanel namePanel = new JPanel();

                namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.X_AXIS));
                namePanel.add(nameLabel);
                namePanel.add(Box.createHorizontalStrut(5));
                namePanel.add(nameField);
                
                
                this.add(namePanel);
                this.add(Box.createVerticalStrut(10));

			    JPanel toolSettingPanel = new JPanel();
			    int numRows = 0;
		    	SpringLayout layout = new SpringLayout();
		    	toolSettingPanel.setLayout(layout);
			    toolSettingPanel.setBorder(this.getTitledBorder(DMPL.getString("dmpl_tool_settings")));
			    toolSettingPanel.setOpaque(false);

                this.toolCombo = new JComboBox();
                this.toolCombo.setOpaque(false);
                this.toolCombo.addActionListener(this);
                
			    for (int i = 0; i < supportedTools.length; i++)
		    	{
			    	toolCombo.addItem(supportedTools[i].getToolName());
		    	}
			    // Restores the stored tool; an index outside the combo's range makes this call
			    // throw.
			    this.toolCombo.setSelectedIndex(toolSelected);
			    
				toolLabel = new JLabel(DMPL.getString("dmpl_setting_tool_name"));
	    		toolSettingPanel.add(toolLabel);
			    toolSettingPanel.add(this.toolCombo);
			    numRows++;

	    		this.velocityCombo = new JComboBox();
	    		this.velocityCombo.setOpaque(false);
	    		this.velocityCombo.addActionListener(this);
	    		for (int i = 0; i < knifeVelocityValues.length; i++)
	    		{
	    			velocityCombo.addItem(knifeVelocityValues[i]);
	    			// Selects the entry equal to the stored velocity, for example 400 selects
	    			// index 6. If no entry matches, the combo keeps its first item, "1000",
	    			// selected.
	    			if (knifeVelocity == Integer.parseInt(knifeVelocityValues[i]))
	    			{
	    				velocityCombo.setSelectedIndex(i);
	    			}
	    		}
	    		velocityLabel = new JLabel(DMPL.getString("dmpl_setting_velocity_name"));
	    		toolSettingPanel.add(velocityLabel);
	    		toolSettingPanel.add(this.velocityCombo);
	    		numRows++;

	    		SpinnerNumberModel pressureModel = new SpinnerNumberModel(120, 0, maxPressure, 1);
			    knifePressureSpinner = new JSpinner(pressureModel);
			    knifePressureSpinner.setOpaque(false);
			    knifePressureSpinner.addChangeListener(this);
			    // Overrides the model's initial 120 with the stored pressure.
			    knifePressureSpinner.setValue(knifePressure);
			    knifePressureLabel = new JLabel(DMPL.getString("dmpl_setting_knife_pressure_name"));
			    toolSettingPanel.add(knifePressureLabel);
			    toolSettingPanel.add(knifePressureSpinner);
			    numRows++;
			    // Reads the spinner and velocity combo back into the fields, so the stored values
			    // match what is shown. An unmatched velocity becomes 1000 here.
			    knifePressure = ((Integer)knifePressureSpinner.getValue()).intValue(); //get initial knife pressure
			    knifeVelocity = Integer.parseInt(knifeVelocityValues[this.velocityCombo.getSelectedIndex()]);
			    // Arranges the label/control pairs in numRows rows of two columns.
			    LayoutUtil.makeCompactGrid(toolSettingPanel, numRows, 2, 5, 5, 3, 3);

                JPanel centerPanel = new JPanel();
			    centerPanel.setOpaque(false);
                centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.X_AXIS));
                centerPanel.add(Box.createHorizontalGlue());
                centerPanel.add(toolSettingPanel);
                centerPanel.add(Box.createHorizontalGlue());

				int maxLabelWidth = Math.max(nameField.getPreferredSize().width, nameField.getPreferredSize().width);
		
				
                // Setting the text fires LabelListener, which writes the same name back into
                // settingName.
                nameField.setText(settingName);
                
				this.add(centerPanel);
				
				enablePressureControls();
				
				this.constructed = true;
			}

			this.updating = false;
		}

		/**
		 * Supports FocusListener.
		 */
		public void focusGained(FocusEvent e) 
		{
			// Selects the whole name on the first focus only, so typing replaces the default name;
			// later focus keeps the caret.
			if(this.firstTime)
			{
				this.nameField.selectAll();
				this.firstTime = false;
			}
		}
		
		public void focusLost(FocusEvent e) 
		{
		}

		public void actionPerformed(ActionEvent event)
		{
		    if (this.updating) {
		      return;
		    }

		    if (event.getSource() == toolCombo)
		    {
		    	// The new tool changes which controls apply, so the enable state is recomputed at
		    	// once.
		    	toolSelected = toolCombo.getSelectedIndex();
			enablePressureControls();
		    }
		    if (event.getSource() == velocityCombo)
		    {
		    	knifeVelocity = Integer.parseInt(knifeVelocityValues[velocityCombo.getSelectedIndex()]);
		    }
		}
		  
		/**
		 * Supports ChangeListener.
		 */
		public void stateChanged(ChangeEvent event) 
		{
		    if (this.updating) {
			return;
		    }
		    
		    
		    if (event.getSource() == this.knifePressureSpinner) 
		    {
		      // The spinner model holds Integers because it was built with int arguments, so the
		      // cast holds.
		      knifePressure = ((Integer)knifePressureSpinner.getValue()).intValue();
		    }
		}
		
		/**
		 * Returns a composite border whose title is <code>aTitle</code>.
		 * 
		 * @param aTitle the desired title
		 */
		private Border getTitledBorder(String aTitle) {
			Border paneBorder = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
			TitledBorder titleBorder = new TitledBorder(paneBorder, aTitle);
			Border emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
			return BorderFactory.createCompoundBorder(titleBorder, emptyBorder);
		}
		private void enablePressureControls()
		{
		    if (this.updating)
		    {
			return;
		    }
		    // A tool is a knife when it is the fourth or fifth entry from the end. With 6 tools,
		    // indices 1 and 2 qualify. Flex is the last entry, index 5, which disables velocity
		    // and pressure.
		    knifeTool = (toolCombo.getItemCount() - toolSelected == 4 || toolCombo.getItemCount() - toolSelected == 5);
		    flexTool = (toolCombo.getItemCount() == toolSelected + 1);
		    knifePressureSpinner.setEnabled(knifeTool && !flexTool);
		    knifePressureLabel.setEnabled(knifeTool && !flexTool);
		    velocityCombo.setEnabled(!flexTool);
		    velocityLabel.setEnabled(!flexTool);

		}
		  
		/**
		 * A private inner class to support the DocumentListener interface.
		 */
		private class LabelListener implements DocumentListener {
		    public void insertUpdate(DocumentEvent e) 
		    {
			// All three document callbacks reread the whole text rather than applying the change.
			settingName = nameField.getText();
		    }
		    
		    public void removeUpdate(DocumentEvent e) 
		    {
			settingName = nameField.getText();
		    }
		    
		    public void changedUpdate(DocumentEvent e) 
		    {
			settingName = nameField.getText();
		    }
		}
		
	}//end inner class
	
}//end outer class
