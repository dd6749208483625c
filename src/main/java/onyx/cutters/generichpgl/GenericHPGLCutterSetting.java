/*
 * Holds device-level settings for the generic HPGL cutter and turns millimetre points into plotter
 * units, together with a Swing panel for editing them. The driver reads the HPGL command list when
 * a job opens and calls convertPoint for the origin and for every segment point. The inner
 * ConfigurationProxy builds its layout once and loads the current values into its fields on each
 * update. It writes edits straight back into the outer object: the name on every text change, the
 * unit fields on focus loss and the feed direction on button action. A main method opens the panel
 * in a frame for manual testing.
 */
package onyx.cutters.generichpgl;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.core.cutter.AbstractCutterSetting;
import onyx.core.cutter.ICutterSetting;
import onyx.cutters.languages.hpgl2.HPGLSetting;
import onyx.framework.controls.textfields.DoubleTextField;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ProxyUtils;
import onyx.framework.utils.UnitConvert;

/**
 * <p>
 *   Stores the HPGL cutter settings which are not according to a specific cut job.	
 * </p>
 */
public class GenericHPGLCutterSetting 
extends AbstractCutterSetting
{
	
	/**
	 * Commands sent to the device when a job opens; this list is not null once construction
	 * finishes.
	 */
	private LinkedList<HPGLSetting> settings;
    /**
     * False by default, which makes convertPoint swap the axes.
     */
    private boolean xFeedDirection;
    /**
     * Plotter units per inch for each axis; 1016 by default.
     */
    private double pUnitX, pUnitY;	
	
	public GenericHPGLCutterSetting()
	{
		super();
		// This runs before settings is assigned, so the loop inside initTransients is skipped
		// here.
		this.initTransients();
		this.settings = new LinkedList<HPGLSetting>();
		this.settingName = "Default";
        this.xFeedDirection = false;
        this.pUnitX = 1016;
        this.pUnitY = 1016;
	}
	
	
	public GenericHPGLCutterSetting(LinkedList<HPGLSetting> settings)
	{
		this();
		// The elements are added to this object's own list, so later changes to the caller's list
		// do not reach it; the setting objects themselves are shared.
		this.settings.addAll(settings);
	}
	
	/**
	 * @see onyx.core.cutter.ICutterSetting#initTransients()
	 */
	@Override
    public void initTransients()
    { 
        super.initTransients();
        // The null check covers the call from the no-argument constructor, which happens before
        // the list is created.
        if(this.settings != null){
            for(HPGLSetting setting : this.settings){
                setting.initTransients();
            }
        }
    }

	public Collection<HPGLSetting> getSettings()
	{
		// Returns a copy of the list, so adding or removing entries leaves the stored commands
		// alone, though the setting objects inside are the same ones.
		return new LinkedList<HPGLSetting>(this.settings);
	}
	
    public Point convertPoint(Point p)
    {
        // Each coordinate is turned into inches with mm2inches, multiplied by the units per inch
        // of its axis and truncated toward zero by the int cast. With the default false feed
        // direction the axes swap: output x comes from p.y and output y from p.x. Example at 1016
        // units: if mm2inches gives 2 inches for p.x and 0 for p.y, the result is (0, 2032).
        int x,y;
        if(this.xFeedDirection) {
            x = (int)(UnitConvert.mm2inches(p.x)*this.pUnitX);
            y = (int)(UnitConvert.mm2inches(p.y)*this.pUnitY);
        }
        else {
            x = (int)(UnitConvert.mm2inches(p.y)*this.pUnitY);
            y = (int)(UnitConvert.mm2inches(p.x)*this.pUnitX);
        }

        return new Point(x,y);
    }

    
    /**
     * @see onyx.core.cutter.AbstractCutterSetting#createProxy(onyx.framework.ui.UIProperty, onyx.framework.ui.UIType)
     */
    @Override
    public JComponent createProxy(UIProperty ui, UIType type) {
      // This is a reference comparison: only the CONFIGURATION_UI constant itself gets the editor,
      // which is registered with the proxy manager, and any other request gets an empty panel.
      if(ui == ICutterSetting.CONFIGURATION_UI){
        return this.proxyManager.addProxy(this.new ConfigurationProxy());}
      else{
        return new JPanel();}
    }
    
    private class ConfigurationProxy 
    extends JPanel
    implements ActionListener, FocusListener, IVisualProxy
    {
    	/**
    	 * constructed guards the one-time layout; firstTime limits the select-all on focus to the
    	 * first focus event.
    	 */
    	boolean constructed = false;
    	JTextField nameField;
        DoubleTextField plotterUnitXField;
    	DoubleTextField plotterUnitYField;
        JRadioButton xFeedButton;
        JRadioButton yFeedButton;
        boolean firstTime = true;
    	
        
        public ConfigurationProxy()
        {
            super();
            // The constructor builds the layout and fills the fields through updateProxy; the
            // argument is not read.
            this.updateProxy(new Object());
        }
        
        public JComponent getComponent() {
            return this;
        }
        
    	public void updateProxy(Object obj)
        {
    	    // The create methods assign nameField, the radio buttons and the unit fields, so this
    	    // block must run before the value loading below it.
    	    if(!this.constructed){
		    	this.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		    	this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
                this.setAlignmentX(CENTER_ALIGNMENT);
        
                
                // make all the parts
                JPanel namePanel = this.createNamePanel();
                namePanel.setAlignmentX(CENTER_ALIGNMENT);
		    	JPanel hpglSettings = this.createHPGLSettingsPanel();
                hpglSettings.setAlignmentX(CENTER_ALIGNMENT);
                JPanel feedDirSettingPanel = this.createFeedDirSettingPanel();
                feedDirSettingPanel.setAlignmentX(CENTER_ALIGNMENT);
                JPanel plotterSetup = this.createPlotterUnitsPanel();
                plotterSetup.setAlignmentX(CENTER_ALIGNMENT);
                
                // find the component with the biggest size and set all others to this width
                int width = Math.max(Math.max(Math.max(namePanel.getPreferredSize().width, 
                                                       hpglSettings.getPreferredSize().width),
                                              feedDirSettingPanel.getPreferredSize().width),
                                     plotterSetup.getPreferredSize().width);
                
                // set the sizes
                this.setAbsoluteSize(namePanel, new Dimension(width, namePanel.getPreferredSize().height));
                this.setAbsoluteSize(hpglSettings, new Dimension(width, hpglSettings.getPreferredSize().height));
                this.setAbsoluteSize(feedDirSettingPanel, new Dimension(width, feedDirSettingPanel.getPreferredSize().height));
                this.setAbsoluteSize(plotterSetup, new Dimension(width, plotterSetup.getPreferredSize().height));

                // add them to the proxy
                this.add(namePanel);
                this.add(Box.createVerticalStrut(10));
                this.add(hpglSettings);
                this.add(Box.createVerticalStrut(5));
                this.add(feedDirSettingPanel);
                this.add(Box.createVerticalStrut(5));
                this.add(plotterSetup);
                this.add(Box.createVerticalGlue());
                
                this.constructed = true;
	    	}

            // setText fires the name listener, which writes the same text back, so loading values
            // leaves the name unchanged.
            this.nameField.setText(GenericHPGLCutterSetting.this.settingName);
            if(GenericHPGLCutterSetting.this.xFeedDirection) {
                // setSelected fires no ActionEvent, so loading the buttons does not call
                // actionPerformed; the button group keeps only one button selected.
                this.xFeedButton.setSelected(true);
            }
            else {
                this.yFeedButton.setSelected(true);
            }
            // Unit values are loaded here but are written back only when a unit field loses focus.
            this.plotterUnitXField.setValue(GenericHPGLCutterSetting.this.pUnitX);
            this.plotterUnitYField.setValue(GenericHPGLCutterSetting.this.pUnitY);
    	}

        
        
        private JPanel createNamePanel()
        {
            JLabel namelabel = new JLabel(GenericHPGLCutter.getString("name"));
            this.nameField = new JTextField();
            // The listener copies the text into settingName on every insert, removal or change, so
            // the name is current without waiting for focus loss.
            this.nameField.getDocument().addDocumentListener(new LabelListener());
            // Registered so that the first focus selects the whole name.
            this.nameField.addFocusListener(this);
            
            JPanel panel = new JPanel();
            panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
            panel.add(namelabel);
            panel.add(Box.createHorizontalStrut(5));
			panel.add(this.nameField);

            return panel;
        }
        
        private JPanel createHPGLSettingsPanel()
        {
            JPanel returnPanel;
            // With no HPGL settings, an empty, borderless panel is returned, so the layout still
            // has four sections.
            if(GenericHPGLCutterSetting.this.settings.size() <= 0){
            	returnPanel = new JPanel();
            }
            else{
                CompoundBorder border = BorderFactory.createCompoundBorder(
                    BorderFactory.createTitledBorder(GenericHPGLCutter.getString("device_settings")),
                    BorderFactory.createEmptyBorder(5, 5, 5, 5));
                
                returnPanel = new JPanel();
                returnPanel.setBorder(border);
                returnPanel.setLayout(new BoxLayout(returnPanel, BoxLayout.Y_AXIS));
                for(HPGLSetting setting : GenericHPGLCutterSetting.this.settings){
                	// Each HPGL setting supplies its own editor, stacked vertically in list order.
                	returnPanel.add(setting.createProxy(HPGLSetting.CONFIGURATION_UI, UIType.UI_NORMAL));
                }
            }
        	return returnPanel;
        }
        

        private JPanel createPlotterUnitsPanel()
        {
            CompoundBorder border = BorderFactory.createCompoundBorder(
	            BorderFactory.createTitledBorder(GenericHPGLCutter.getString("plotter_units")),
	            BorderFactory.createEmptyBorder(5, 5, 5, 5));

		   	JPanel panel = new JPanel();
		   	panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
            panel.setBorder(border);
            this.plotterUnitXField = new DoubleTextField(15);
            this.plotterUnitXField.addFocusListener(this);
            this.plotterUnitYField = new DoubleTextField(15);
            this.plotterUnitYField.addFocusListener(this);
		   	JLabel xLabel = new JLabel(GenericHPGLCutter.getString("x_dir"));
		   	JLabel yLabel = new JLabel(GenericHPGLCutter.getString("y_dir"));

            // Both labels get the wider of the two widths, so the X and Y fields start at the same
            // horizontal position.
            Dimension dim = xLabel.getPreferredSize();
            dim.width = Math.max(dim.width, yLabel.getPreferredSize().width);
            setAbsoluteSize(xLabel, dim);
            setAbsoluteSize(yLabel, dim);
            
			JPanel xrow = new JPanel();
			xrow.setLayout(new BoxLayout(xrow, BoxLayout.X_AXIS));
			xrow.add(xLabel);
			xrow.add(Box.createHorizontalStrut(5));
			xrow.add(this.plotterUnitXField);
			panel.add(xrow);
			
			JPanel yrow = new JPanel();
			yrow.setLayout(new BoxLayout(yrow, BoxLayout.X_AXIS));
			yrow.add(yLabel);
			yrow.add(Box.createHorizontalStrut(5));
			yrow.add(this.plotterUnitYField);
			panel.add(yrow);

        	return panel;
        }

        
        private void setAbsoluteSize(Component comp, Dimension d)
        {
            // Setting minimum, maximum and preferred size alike stops BoxLayout from stretching or
            // shrinking the component. This keeps all four sections at the common width computed
            // in updateProxy.
            comp.setSize(d);
            comp.setMinimumSize(d);
            comp.setMaximumSize(d);
            comp.setPreferredSize(d);
        }
        

        private JPanel createFeedDirSettingPanel()
        {
            CompoundBorder border = BorderFactory.createCompoundBorder(
                    BorderFactory.createTitledBorder(GenericHPGLCutter.getString("media_feed_dir")),
                    BorderFactory.createEmptyBorder(5, 5, 5, 5));

        	JPanel panel = new JPanel();
        	panel.setBorder(border);
			panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
			
			// The group makes the two buttons mutually exclusive, so isSelected on the X button
			// alone gives the direction.
			ButtonGroup group = new ButtonGroup();
			this.xFeedButton = new JRadioButton(GenericHPGLCutter.getString("x_dir"));
			this.xFeedButton.addActionListener(this);
			
			this.yFeedButton = new JRadioButton(GenericHPGLCutter.getString("y_dir"));
			this.yFeedButton.addActionListener(this);
			
			group.add(this.xFeedButton);
			group.add(this.yFeedButton);
			panel.add(this.xFeedButton);
			panel.add(this.yFeedButton);
			
        	return panel;
        }

        
        public void focusGained(FocusEvent e)
        {
            // Any of the three text fields can trigger this, but it always selects the name text,
            // and only on the first focus gained.
            if(this.firstTime){
                this.nameField.selectAll();
                this.firstTime = false;
            }
        }
        

        public void focusLost(FocusEvent e)
        {
            // The field value is copied into the setting only when focus leaves the field; until
            // then the setting keeps its old value.
            if(e.getSource() == this.plotterUnitXField) {
                GenericHPGLCutterSetting.this.pUnitX = this.plotterUnitXField.getValue();
            }
            else if(e.getSource() == this.plotterUnitYField) {
                GenericHPGLCutterSetting.this.pUnitY = this.plotterUnitYField.getValue();
            }
        }
        
    
    	/**
    	 * @see javax.swing.event.DocumentListener
    	 *
    	 */
    	private class LabelListener 
    	implements DocumentListener 
    	{
    		/**
    		 * All three events copy the full current text, so the order of edits does not matter.
    		 */
    		public void insertUpdate(DocumentEvent e)
            {
                GenericHPGLCutterSetting.this.settingName = ConfigurationProxy.this.nameField.getText();
            }
            public void removeUpdate(DocumentEvent e)
            {
                GenericHPGLCutterSetting.this.settingName = ConfigurationProxy.this.nameField.getText();
            }
            public void changedUpdate(DocumentEvent e)
            {
                GenericHPGLCutterSetting.this.settingName = ConfigurationProxy.this.nameField.getText();
            }
        }


		/**
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent e)
		{
			if((e.getSource() == this.xFeedButton) || (e.getSource() == this.yFeedButton)){
                // Both buttons share this handler. Reading the X button covers either source
                // because the group allows only one selection.
                GenericHPGLCutterSetting.this.xFeedDirection = this.xFeedButton.isSelected();
			}
		}
    }    
    
    
	/**
	 *  To test the GUI
	 */
	public static void main(String [] args) 
	{
        // Initialise HPGL/2 settings
        LinkedList<HPGLSetting> settings = new LinkedList<HPGLSetting>();
        // These test values differ from the cutter's defaults and only feed this preview.
        settings.add(new GenericHPGLForceSetting(0, 100, 50, 1));
        settings.add(new GenericHPGLVelocitySetting(0, 100, 50, 1));
        
        GenericHPGLCutterSetting defaultSetting = new GenericHPGLCutterSetting(settings);

        // Wraps the configuration panel in a frame; closing the frame ends the program.
        JFrame mainFrame = ProxyUtils.getProxyFrame(defaultSetting.createProxy(CONFIGURATION_UI, UIType.UI_NORMAL), 500, 500);
        mainFrame.pack();
        mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        mainFrame.setVisible(true);
    }
}
