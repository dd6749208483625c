/*
 * Holds the settings for one cutter job (sheet cut-off, media rewind, flex-cut pressures and
 * lengths, and an OPOS mode index) and builds a Swing panel that edits them in place. createProxy
 * returns a ConfigurationProxy for the configuration UI. On its first call, updateProxy builds the
 * controls, and on every call it copies the outer fields into them. The control listeners write
 * user edits straight back into the public fields of the enclosing instance, so the panel and the
 * setting share one state. While updateProxy pushes values into the controls, the updating flag
 * keeps spinner events from writing back.
 */
package onyx.cutters.summa;

import java.awt.Dimension;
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
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

@LanguageResourceKey("cutters/summa")
public class SummaCutJobSetting extends AbstractCutterSetting
{
	/**
	 * The panel keeps cut-off and rewind mutually exclusive by disabling the other control while
	 * one is checked. The fields themselves are never cleared by that rule.
	 */
	public boolean cutOffSheetValue;
	public boolean rewindMediaValue;

	public int parameterValues;
	public int fullPressure;
	public int flexPressure;
	public int cutLength;
	public int flexLength;
	public boolean flexCutValue;
	/**
	 * Index into OPOS_values and into the combo, which list their entries in the same order. The
	 * default 0 selects the first entry.
	 */
	public int OPOSValue;
	/**
	 * Set only by the boolean constructor and false otherwise. When false, the cut-off row is left
	 * out of the panel.
	 */
	public boolean supportsSheetCutOff; 
	
	/**
	 * The position of each entry is what gets stored in OPOSValue, so reordering this array
	 * changes the meaning of saved indexes.
	 */
	private String[] OPOS_values = {"OPOS", "XY_ADJUST", "XY_ALIGN", "X_ALIGN", "OPOS_XY"}; 
	
	public boolean UseCutterDefault;
	
    /**
     * These defaults match the initial values given to the spinner models in updateProxy (144, 19,
     * 30, 70).
     */
    public SummaCutJobSetting()
    {
        initTransients();
        cutOffSheetValue = false;
        settingName = "Job Default";
        flexCutValue = false;
        fullPressure = 70;
        flexPressure = 30;
        cutLength = 144;
        flexLength = 19;
        rewindMediaValue = false;
        parameterValues = 1;
        OPOSValue = 0;
    }
    
    /**
     * Chains to the no-argument constructor for all defaults, then records whether the sheet
     * cut-off option is offered.
     */
    public SummaCutJobSetting(boolean cutOffSheet)
    {
    	this();
    	supportsSheetCutOff = cutOffSheet;
    }
    
    /**
     * Adds nothing beyond the inherited setup, which the constructor runs before assigning
     * defaults.
     */
    @Override
    public void initTransients()
    {
         super.initTransients();
    }

    
    /**
     * Compares the property by reference. Only the configuration UI gets a proxy registered with
     * proxyManager; any other property gets a fresh empty panel that is not registered.
     */
    public JComponent createProxy(UIProperty property, UIType type)
    {
        if(property == ICutterSetting.CONFIGURATION_UI)
        {
           	return proxyManager.addProxy(new ConfigurationProxy());
        }
        
        return new JPanel();
    }
    
    /**
     * Resolves keys against SummaCutterSetting's resources. Here it supplies the name, cut-off and
     * rewind labels, while the flex and OPOS labels come from DMPL.getString.
     */
    private static String getString(String key)
    {
        return ResourceProvider.Factory.getInstance().getString(SummaCutterSetting.class, key);
    }

    /**
     * Non-static inner class, so every listener reads and writes the enclosing setting's fields
     * directly.
     */
    private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, ChangeListener, IVisualProxy
    {
    	/**
    	 * Guards the one-time construction block in updateProxy, so later calls only refresh
    	 * values.
    	 */
    	boolean constructed = false;
        private boolean updating = false; //suppresses spinner change events while the controls are being filled.
        JTextField nameField;
        JCheckBox cutOffCheckBox;        
        JCheckBox flexCutCheckBox;
        JCheckBox mediaRewindCheckBox;
        private JLabel cutOffLabel;
        private JSpinner fullPressureSpinner;
        private JSpinner cutLengthSpinner;
        private JSpinner flexPressureSpinner;
        private JSpinner flexLengthSpinner;
        /**
         * Per-proxy flag that limits the select-all behaviour in focusGained to the first focus.
         */
        boolean firstTime = true;
        private JComboBox oposCombo;
        private JLabel flexLabel;
        private JLabel oposLabel;
        private JLabel cutLengthLabel;
        private JLabel flexLengthLabel;
        private JLabel flexPressureLabel;
        private JLabel fullPressureLabel;
        private JLabel mediaRewindLabel;
        
        public JComponent getComponent()
        {
        	return this;
        }
        
        /**
         * The model argument is not read; values come from the enclosing instance.
         */
        public void updateProxy(Object model)
        {
            // Set before building because the spinners get their change listeners before setValue
            // is called, and each setValue fires stateChanged.
            updating = true;
            
            if(!constructed)
            {
                setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
                setAlignmentX(CENTER_ALIGNMENT);
                      
                JLabel nameLabel = new JLabel(getString("name"));  
                nameField = new JTextField();
                nameField.getDocument().addDocumentListener(new LabelListener());
                nameField.addFocusListener(this);

                
                JPanel namePanel = new JPanel();
                namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.X_AXIS));
                namePanel.add(nameLabel);
                namePanel.add(Box.createHorizontalStrut(5));
                namePanel.add(nameField);
                this.add(namePanel);
                this.add(Box.createVerticalStrut(10));

                JPanel mediaPanel = new JPanel();
                mediaPanel.setLayout(new SpringLayout()); 
                // Counts label/control pairs: the OPOS row always, the cut-off row only when
                // supported, and the rewind row always. That gives 2 or 3 rows for the grid below.
                int layoutRows = 0;
                
                JPanel flexCutSettingsPanel = new JPanel();
                flexCutSettingsPanel.setLayout(new SpringLayout());
                flexCutSettingsPanel.setBorder(getTitledBorder(DMPL.getString("dmpl_flex_cut_settings")));
                flexCutSettingsPanel.setOpaque(false);
                int flexCutLayoutRows = 0;
                
                flexCutCheckBox = new JCheckBox();
                flexLabel = new JLabel();
                flexLabel.setText(DMPL.getString("dmpl_setting_flex_cut_name"));
                
                oposCombo = new JComboBox();
                oposLabel = new JLabel();
                oposLabel.setText(DMPL.getString("dmpl_setting_special_load_name"));    
                
                oposCombo.addItem(OPOS_values[0]);
                oposCombo.addItem(OPOS_values[1]);
                oposCombo.addItem(OPOS_values[2]);
                oposCombo.addItem(OPOS_values[3]);
                oposCombo.addItem(OPOS_values[4]);
                oposCombo.setEditable(false);
                // Selected before the action listener is attached, so the initial selection never
                // reaches actionPerformed.
                oposCombo.setSelectedIndex(OPOSValue);                          
                oposCombo.addActionListener(this);
                
                mediaPanel.add(oposLabel);
                mediaPanel.add(oposCombo);
                layoutRows++;
                
                cutOffLabel = new JLabel(getString("cut_off_media_name"));
                // Created even when the row is not shown, so later references to it find an
                // object.
                cutOffCheckBox = new JCheckBox();
                cutOffCheckBox.addActionListener(this);
                
                if(supportsSheetCutOff)
                {
                	mediaPanel.add(cutOffLabel);
                	mediaPanel.add(cutOffCheckBox);
                	// Starts disabled if rewind is already set, mirroring the exclusion rule in
                	// actionPerformed.
                	cutOffCheckBox.setEnabled(!rewindMediaValue);
                	cutOffLabel.setEnabled(!rewindMediaValue);
                	layoutRows++;
                }
                
                mediaRewindLabel = new JLabel(getString("rewind_media_name"));
                mediaRewindCheckBox = new JCheckBox();
                mediaRewindCheckBox.addActionListener(this);
                
    			mediaPanel.add(mediaRewindLabel);
    			mediaPanel.add(mediaRewindCheckBox);                
                // Likewise, rewind starts disabled when cut-off is already set.
                mediaRewindCheckBox.setEnabled(!cutOffSheetValue);
                mediaRewindLabel.setEnabled(!cutOffSheetValue);
                layoutRows++;
                
                
                JLabel flexCutOverrideLabel = new JLabel(DMPL.getString("dmpl_flex_cut_override"));
                flexCutCheckBox = new JCheckBox();
                flexCutCheckBox.addActionListener(this);
                flexCutCheckBox.setSelected(flexCutValue);

                // Initial 144, minimum 10, maximum 10000, step 10. One step up from the default
                // 144 gives 154; from flex length 19 it gives 29.
                SpinnerNumberModel cutLengthNumber = new SpinnerNumberModel(144,10,10000,10);                
                cutLengthSpinner = new JSpinner(cutLengthNumber);
                cutLengthSpinner.addChangeListener(this);
                cutLengthLabel = new JLabel(DMPL.getString("dmpl_setting_cut_length_name"));
                cutLengthSpinner.setValue(cutLength);
                
                SpinnerNumberModel flexLengthNumber = new SpinnerNumberModel(19,10,10000,10);                
                flexLengthSpinner = new JSpinner(flexLengthNumber);
                flexLengthSpinner.addChangeListener(this);
                flexLengthLabel = new JLabel(DMPL.getString("dmpl_setting_flex_length_name"));
                flexLengthSpinner.setValue(flexLength);


                // Both pressure models run from 0 to 600 in steps of 10.
                SpinnerNumberModel flexPressureNumber = new SpinnerNumberModel(30,0,600,10);                
                flexPressureSpinner = new JSpinner(flexPressureNumber);
                flexPressureSpinner.addChangeListener(this);
                flexPressureLabel = new JLabel(DMPL.getString("dmpl_setting_flex_pressure_name"));
                flexPressureSpinner.setValue(flexPressure);
                
                
                SpinnerNumberModel fullPressureNumber = new SpinnerNumberModel(70,0,600,10);                
                fullPressureSpinner = new JSpinner(fullPressureNumber);
                fullPressureSpinner.addChangeListener(this);
                fullPressureLabel = new JLabel(DMPL.getString("dmpl_setting_full_pressure_name"));
                fullPressureSpinner.setValue(fullPressure);   

    	
                //Fill up box
                flexCutSettingsPanel.add(flexCutOverrideLabel);
                flexCutSettingsPanel.add(flexCutCheckBox);
                flexCutSettingsPanel.add(fullPressureLabel);
                flexCutSettingsPanel.add(fullPressureSpinner);
                flexCutSettingsPanel.add(cutLengthLabel);
                flexCutSettingsPanel.add(cutLengthSpinner);
                flexCutSettingsPanel.add(flexPressureLabel);
                flexCutSettingsPanel.add(flexPressureSpinner);
                flexCutSettingsPanel.add(flexLengthLabel);
                flexCutSettingsPanel.add(flexLengthSpinner);

                
                // Ten components laid out as five label/control rows in two columns.
                LayoutUtil.makeCompactGrid(flexCutSettingsPanel, 5, 2, 5, 5, 3, 3); 
                
                //mediaPanel rows are variable.
                LayoutUtil.makeCompactGrid(mediaPanel, layoutRows, 2, 5, 5, 3, 3);  
                mediaPanel.setOpaque(false);
                
    
                //Center the stacked panels horizontally between glue.
                JPanel panelsHolder = new JPanel();
                panelsHolder.setLayout(new SpringLayout());
                panelsHolder.setOpaque(false);
                
                panelsHolder.add(mediaPanel);
                panelsHolder.add(flexCutSettingsPanel);                
                // Stacks the media panel above the flex panel in a single column.
                LayoutUtil.makeCompactGrid(panelsHolder, 2, 1, 5, 5, 3, 3);     
                
                JPanel s = new JPanel();
                s.setOpaque(false);
                s.setLayout(new BoxLayout(s, BoxLayout.X_AXIS));
                s.add(Box.createHorizontalGlue());
                s.add(panelsHolder);
                s.add(Box.createHorizontalGlue());
                
                
    
                //Give the name field and the media panel the same width.
                int nameWidth = Math.max(mediaPanel.getPreferredSize().width, nameField.getPreferredSize().width);            
                // Pins both components to the wider preferred width by fixing their minimum and
                // maximum sizes, so BoxLayout neither stretches nor shrinks them. For example, a
                // media width of 200 and a name width of 30 fixes both at 200.
                Dimension checkSize = mediaPanel.getPreferredSize();
                checkSize.width = nameWidth;
                mediaPanel.setSize(checkSize);
                mediaPanel.setMaximumSize(checkSize);
                mediaPanel.setMinimumSize(checkSize);
                
                Dimension nameSize = nameField.getPreferredSize();
                nameSize.width = nameWidth;            
                nameField.setSize(nameSize);
                nameField.setMaximumSize(nameSize);
                nameField.setMinimumSize(nameSize);    
 
                
                this.add(s);
                
                constructed = true;
            }

            // Runs on every call and reloads each control from the fields. setText fires
            // LabelListener, which writes the same text back into settingName.
            nameField.setText(settingName);
            if (cutOffCheckBox != null)
            	cutOffCheckBox.setSelected(cutOffSheetValue);
            mediaRewindCheckBox.setSelected(rewindMediaValue);
            flexCutCheckBox.setSelected(flexCutValue);
            oposCombo.setSelectedIndex(OPOSValue);
            cutLengthSpinner.setValue(cutLength);
            flexLengthSpinner.setValue(flexLength);
            flexPressureSpinner.setValue(flexPressure);
            fullPressureSpinner.setValue(fullPressure);
            // Reapplies the enabled state after flexCutValue may have changed outside the panel.
            enableFlexControls();
            
            // Cleared only after every spinner holds its field value, so user edits from here on
            // are stored.
            updating = false;
        }
        
        /**
         * Selects the whole name on first focus so typing replaces it; later focus changes leave
         * the selection alone.
         */
        public void focusGained(FocusEvent e)
        {
            if (firstTime)
            {
                nameField.selectAll();
                firstTime = false;
            }
                        
        }
        
        public void focusLost(FocusEvent e){}
        
        /**
         * Tests the event source against each control in turn. Unlike stateChanged, it is not
         * gated by updating.
         */
        public void actionPerformed(ActionEvent e)
        {
			if (e.getSource() == cutOffCheckBox && cutOffCheckBox != null)
			{
				// Disables rewind while cut-off is checked, and re-enables it when cut-off is
				// cleared.
				cutOffSheetValue = cutOffCheckBox.isSelected();
				mediaRewindCheckBox.setEnabled(!cutOffSheetValue);  
                mediaRewindLabel.setEnabled(!cutOffSheetValue);
			}
			if (e.getSource() == mediaRewindCheckBox) // don't add supportsSheetCutOff to this expression
			{
				rewindMediaValue = mediaRewindCheckBox.isSelected();
				// Cut-off is re-enabled only when rewind is cleared and cut-off is supported. This
				// keeps the unshown control disabled when the option is not offered.
				cutOffCheckBox.setEnabled(!rewindMediaValue && supportsSheetCutOff);
                cutOffLabel.setEnabled(!rewindMediaValue && supportsSheetCutOff);
			}
			if (e.getSource() == flexCutCheckBox)
			{
				// Toggles the enabled state of the four flex controls, then copies all four
				// spinners into the fields so they match what the panel shows.
				flexCutValue = flexCutCheckBox.isSelected();
				enableFlexControls();
				// The cast holds because each model was built from int arguments and holds Integer
				// values.
				flexLength = ((Integer)flexLengthSpinner.getValue()).intValue();
				flexPressure = ((Integer)flexPressureSpinner.getValue()).intValue();
				cutLength = ((Integer)cutLengthSpinner.getValue()).intValue();
				fullPressure = ((Integer)fullPressureSpinner.getValue()).intValue();
			}
			if(e.getSource() == oposCombo)
			{
				// Choosing the third entry stores 2, the index of "XY_ALIGN" in OPOS_values.
				OPOSValue = oposCombo.getSelectedIndex();	
			}
        }
        
        /**
         * Returns early during updateProxy, so programmatic setValue calls do not write back into
         * the fields.
         */
        public void stateChanged(ChangeEvent e)
        {
            if (updating)
                    return;
            
			// Each spinner stores its own field independently of flexCutValue, so values typed
			// while enabled persist when flex cut is later turned off.
			if (e.getSource() == flexLengthSpinner)
			{
				flexLength = ((Integer)flexLengthSpinner.getValue()).intValue();
			}
			if (e.getSource() == flexPressureSpinner)
			{
				flexPressure = ((Integer)flexPressureSpinner.getValue()).intValue();
			}
			if (e.getSource() == cutLengthSpinner)
			{
				cutLength = ((Integer)cutLengthSpinner.getValue()).intValue();
			}
			if (e.getSource() == fullPressureSpinner)
			{
				fullPressure = ((Integer)fullPressureSpinner.getValue()).intValue();
			}
        }
        
        private Border getTitledBorder(String s)
        {
        	// A lowered etched titled border outside, with 5 pixels of empty padding inside it on
        	// every side.
        	return BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), s), BorderFactory.createEmptyBorder(5,5,5,5));
        }
        
        /**
         * All four spinners and their labels follow flexCutValue. The override checkbox itself
         * always stays active so the user can switch them back on.
         */
        private void enableFlexControls()
		{
			cutLengthSpinner.setEnabled(flexCutValue);
			flexPressureSpinner.setEnabled(flexCutValue);
			flexLengthSpinner.setEnabled(flexCutValue);
			fullPressureSpinner.setEnabled(flexCutValue);
			cutLengthLabel.setEnabled(flexCutValue);
			flexPressureLabel.setEnabled(flexCutValue);
			flexLengthLabel.setEnabled(flexCutValue);
			fullPressureLabel.setEnabled(flexCutValue);
		}
        
        /**
         * Every kind of document change copies the full text, so settingName follows each
         * keystroke rather than waiting for focus loss.
         */
        private class LabelListener implements DocumentListener
        {
            public void insertUpdate(DocumentEvent e)
            {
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
    }
}
