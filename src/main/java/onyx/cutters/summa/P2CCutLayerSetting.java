/*
 * Holds the per-layer cut settings for one cut layer (tool index, knife velocity, knife pressure,
 * layer name) and builds a Swing panel that edits them in place. The public fields are written
 * directly by the inner panel's listeners, so the setting object always reflects the last edit.
 * The panel is built lazily on the first updateProxy call and reads the tool list and pressure
 * limit supplied by the two-argument constructor. Selecting a tool recomputes which controls are
 * enabled from the tool's position in that list.
 */
package onyx.cutters.summa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collection;
import java.util.Iterator;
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

/**
 * Describes the settings when cutting one cut layer to a SummaCutter.
 */

@LanguageResourceKey("cutters/summa")
public class P2CCutLayerSetting extends AbstractCutterSetting
{
	private LinkedList<DMPLSetting> settings;
	/**
	 * Velocity choices shown in the combo; a combo index maps back to a velocity by parsing the
	 * string at that index.
	 */
	private String[] knifeVelocityValues = {"1000", "900", "800", "700", "600", "500", "400", "300", "200", "100"};
	public boolean knifeTool;
	public boolean flexTool;
	public int toolSelected;
	public int knifeVelocity;
	public int knifePressure;
	private DMPLTool[] tools;
	private int maxToolPressure;
	public boolean UseCutterDefault;


    /**
     * Re-initialises transient state of the superclass and then of each stored DMPLSetting.
     */
    public void initTransients()
    {
        super.initTransients();
        // The no-argument constructor calls this before settings is assigned, so the list is still
        // null then and the loop must be skipped.
        if (this.settings != null)
        {
            for(final Iterator <DMPLSetting> it = this.settings.iterator(); it.hasNext();)
            {
                it.next().initTransients();
            }
        }
    }

	/**
	 * Defaults: knife tool at index 0, velocity 400, pressure 120, pressure limit 400; tools stays
	 * null, so the configuration panel needs the two-argument constructor.
	 */
	public P2CCutLayerSetting()
	{
        this.initTransients();
        this.settings = new LinkedList<DMPLSetting>();                       
        this.settingName = "Layer Default";

        knifeTool = true;
        flexTool = false;
        toolSelected = 0;
        knifeVelocity = 400;
        knifePressure = 120;
        maxToolPressure = 400;
	}

    /**
     * Takes tools and maxPressure from the arguments; maxPressure becomes the spinner limit.
     */
    public P2CCutLayerSetting(DMPLTool[] tools, int maxPressure)
    {
        this();                
        this.tools = tools;
        this.maxToolPressure = maxPressure;
        this.settings.addAll(settings);
        
    } 
    

	public Collection<DMPLSetting> getSettings()
	{
		return this.settings;
	}

	
	public JComponent createProxy(UIProperty property, UIType type)
	{
		// Identity comparison: only the configuration property gets an editable panel, registered
		// with the proxy manager; every other property gets an empty panel.
		if(property == ICutterSetting.CONFIGURATION_UI)
			return this.proxyManager.addProxy(new ConfigurationProxy());
		else
			return new JPanel();
	}
	
	
	private static String getString(String key)
	{
		// Strings are looked up against the SummaCutterSetting class, not this class.
		return ResourceProvider.Factory.getInstance().getString(SummaCutterSetting.class, key);
	}
	
	private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, ChangeListener, IVisualProxy
	{
		 /**
		  * Widgets are created only once; later updateProxy calls do not rebuild them or reload
		  * them from the fields.
		  */
		 boolean constructed = false;
		 private boolean updating = false;
		 JTextField nameField;
		 /**
		  * Lets the first focus on the name field select its whole text, so typing replaces the
		  * default name; later focus gains leave the caret alone.
		  */
		 boolean firstTime = true;
		 private JComboBox toolCombo;
		 private JComboBox velocityCombo;
		 private JSpinner pressureSpinner;
		 private JSpinner toolOffsetSpinner;
		 private JSpinner pen_pressureSpinner;
		 private JSpinner pounce_pressureSpinner;
		 private JSpinner pounce_gapSpinner;
		 private JLabel tool_nameLabel;
		 private JLabel velocityLabel;
		 private JLabel pressureLabel;
		 private JLabel tool_offsetLabel;
		 private JLabel pen_pressureLabel;
		 private JLabel pounce_pressureLabel;
		 private JLabel pounce_gapLabel;
		 private boolean toolSettingsInvisible = false;

		 public JComponent getComponent()
		 {
			 return this;
		 }
		 @Override
		 public void updateProxy(Object obj)
		 {
			 // While true, actionPerformed and stateChanged return at once, so events fired while
			 // the combos and spinner are filled and preset cannot overwrite toolSelected,
			 // knifeVelocity or knifePressure.
			 updating = true;
			 if(!constructed)
			 {
				 this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				 this.setAlignmentX(0.5f);
				 final JLabel n = new JLabel(getString("name"));
				 nameField = new JTextField();
				 this.nameField.getDocument().addDocumentListener(new LabelListener());
				 this.nameField.addFocusListener(this);
				 final JPanel namePanel = new JPanel();
				 namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.X_AXIS));
				 namePanel.add(n);
				 namePanel.add(Box.createHorizontalStrut(5));
				 namePanel.add(this.nameField);
				 this.add(namePanel);
				 this.add(Box.createVerticalStrut(10));

				 final JPanel toolSettingsPanel = new JPanel();
                 toolSettingsPanel.setLayout(new SpringLayout());
					toolSettingsPanel.setBorder(getTitledBorder(DMPL.getString("dmpl_tool_settings")));
					toolSettingsPanel.setOpaque(false);
					
				/***************************Tool Settings**********************************************/
					int numElements = 0;// the number of rows in the layout
					

					//Tool Name
					toolCombo = new JComboBox();
					toolCombo.setOpaque(false);
					toolCombo.addActionListener(this);	
					
					
					for(int i = 0; i < tools.length; i++)
					{
						toolCombo.addItem(tools[i].getToolName());
					}
					// Requires tools to hold more than toolSelected entries; JComboBox rejects an
					// index outside its items.
					toolCombo.setSelectedIndex(toolSelected);

					
					tool_nameLabel = new JLabel(DMPL.getString("dmpl_setting_tool_name"));
					toolSettingsPanel.add(tool_nameLabel);
					toolSettingsPanel.add(toolCombo);
					
					numElements++;

					//Velocity
					velocityCombo = new JComboBox();
					velocityCombo.setOpaque(false);
					velocityCombo.addActionListener(this);
					
					

					for(int i = 0; i < knifeVelocityValues.length; i++)
					{
						velocityCombo.addItem(knifeVelocityValues[i]);
						if(knifeVelocity == Integer.parseInt(knifeVelocityValues[i]))
						{
							velocityCombo.setSelectedIndex(i);
						}
					}
					
					velocityLabel = new JLabel(DMPL.getString("dmpl_setting_velocity_name"));
					toolSettingsPanel.add(velocityLabel);
					toolSettingsPanel.add(velocityCombo);
					

					numElements++;


					//Pressure
					SpinnerNumberModel model = new SpinnerNumberModel(Math.min(120, maxToolPressure), 0, maxToolPressure, 1);
					pressureSpinner = new JSpinner(model);
					pressureSpinner.setOpaque(false);
					pressureSpinner.addChangeListener(this);
					pressureSpinner.setValue(knifePressure);
					
					pressureLabel = new JLabel(DMPL.getString("dmpl_setting_knife_pressure_name"));
					toolSettingsPanel.add(pressureLabel);
					toolSettingsPanel.add(pressureSpinner);

					
					numElements++;
					
					// Reads the values back from the widgets because the listeners were muted
					// during construction; the fields then match what the panel shows.
					knifePressure = (int) pressureSpinner.getValue();
					knifeVelocity = Integer.parseInt(knifeVelocityValues[velocityCombo.getSelectedIndex()]);

					
					// Lay out the panel
					LayoutUtil.makeCompactGrid(toolSettingsPanel, numElements, 2, 5, 5, 3, 3);

					final JPanel contentPanel = new JPanel();
					contentPanel.setOpaque(false);
					contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.X_AXIS));
					contentPanel.add(Box.createHorizontalGlue());
					contentPanel.add(toolSettingsPanel);
					contentPanel.add(Box.createHorizontalGlue());
					
					int lw = Math.max(nameField.getPreferredSize().width, nameField.getPreferredSize().width);
					nameField.setText(settingName);
					this.add(contentPanel);
					
		            // Sets knifeTool and flexTool and the enabled state for the tool selected at
		            // construction.
		            enablePressureControls();
					constructed = true;

			 }			
			 updating = false;
		 }
		 public void focusGained(FocusEvent evt)
		 {
			 if(firstTime)
			 {
				 nameField.selectAll();
				 firstTime = false;
			 }
		 };
		 public void focusLost(FocusEvent evt)
		 {
		 };
		 public void actionPerformed( ActionEvent evt )
		 {
			 if(updating)
			 {
				 return;
			 }
            
			 if (evt.getSource() == toolCombo)
			 {
				 // Store the new index before enablePressureControls, which derives the tool kind
				 // from toolSelected.
				 toolSelected = toolCombo.getSelectedIndex();
				 enablePressureControls();
			 }
			 if (evt.getSource() == velocityCombo)
			 {
				 knifeVelocity = Integer.parseInt(knifeVelocityValues[velocityCombo.getSelectedIndex()]);

			 }
		 }
		 public void stateChanged(ChangeEvent ce)
		 {
			 if(updating)
			 {
				 return;
			 }
			 if (ce.getSource() == pressureSpinner)
			 {
				 knifePressure = (int) pressureSpinner.getValue();
			 }
		 }
		 private Border getTitledBorder(String text)
		 {
			 return BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),text),BorderFactory.createEmptyBorder(5, 5, 5, 5));
		 }

		 /**
		  * With 6 tools: index 1 gives 6 - 1 = 5 and index 2 gives 4, so both are knife tools with
		  * pressure enabled; index 5 gives 6 == 5 + 1, a flex tool, which disables velocity and
		  * pressure; any other index disables only pressure.
		  */
		 private void enablePressureControls()
		 {
			 int num_tools = toolCombo.getItemCount();
			 // The tool kind is derived from the selected position counted from the end of the tool list.
			 
			 knifeTool = (num_tools - toolSelected == 4 || num_tools - toolSelected == 5);
			 flexTool = (num_tools == toolSelected + 1);
            
			 pressureSpinner.setEnabled(knifeTool && !flexTool);
			 pressureLabel.setEnabled(knifeTool && !flexTool);
			 velocityCombo.setEnabled(!flexTool);
			 velocityLabel.setEnabled(!flexTool);
		 }

		 /**
		  * Each edit copies the whole field text into settingName. This listener does not check
		  * updating, so the setText call during construction also sets settingName.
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
