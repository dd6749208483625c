/*
 * Holds the OptiSCOUT settings (name, speed, offset, vacuum mode and tool index) and builds a
 * Swing panel that edits them. The panel builds its controls on its first updateProxy call. Each
 * later update copies the name, speed and offset back into the controls. The panel's listeners
 * write user edits straight into the enclosing setting's fields. setName may be queued through the
 * active delegate and refreshes every registered proxy once the name is stored.
 */
package onyx.cutters.summa.optiscout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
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
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

@LanguageResourceKey("cutters/summa")
public class OptiSCOUTCutterSetting extends AbstractCutterSetting {

	/**
	 * Speed is an integer range with a current value; the defaults are 1 to 100 with a value of
	 * 30.
	 */
	private int speedMin;
        private int speedMax;
        public int speedValue;
	/**
	 * Offset is a decimal range with a current value; the defaults are 0 to 1.5 with a value of
	 * 0.25.
	 */
	private double offsetMin;
        private double offsetMax;
        public double offsetValue;
        /**
         * Set by actionPerformed to 0 for normal, 1 for reverse or 2 for off; any other value
         * shows as normal in the panel.
         */
        public int vacSelection;
        /**
         * Index into the panel's tool combo, which holds 12 entries, so valid values are 0 to 11.
         */
        public int toolSelected;
        public boolean cuttingTool;
        
	/** Constructs an OptiSCOUT configuration */
	public OptiSCOUTCutterSetting() {
		// Runs before any field is set, then the name comes from the localized "default" string.
		initTransients();
                settingName = getString("default");
		speedMin = 1;
                speedMax = 100;
                speedValue = 30;
		offsetMin = 0;
                offsetMax = 1.5;
                offsetValue = 0.25;
	}

	/** Creates a custom setting that loads the speed range and value */
	public OptiSCOUTCutterSetting(int unused2, int unused3, int unused4, int sMin, int sMax, int sValue) {
            // Delegating to this() keeps the default name and offset range, so only the speed
            // fields change and the first three arguments are ignored. Callers must keep sMin <=
            // sValue <= sMax, because the speed SpinnerNumberModel built later throws
            // IllegalArgumentException otherwise.
            this();
            speedMin = sMin;
            speedMax = sMax;
            speedValue = sValue;
	}
        
        public void setName(String newName)
    {
        // When the delegate queues the call, the anonymous message calls setName again later, and
        // this call returns without touching the name.
        if (activeDelegate.queueActiveMethod(new IActiveMessage()
            {
                public void performAction()
                {
                    setName(newName);
                }
            }))
        {
            // this was queued
            return;
        }

        // The name is stored before the proxies are refreshed, so each open panel shows the new
        // value.
        settingName = newName;
        proxyManager.updateProxies();
    }

	/**
	 * Create a UI element for this object type
	 */
	public JComponent createProxy(UIProperty property, UIType type) 
        {
            // The panel is empty when created; it builds its controls in its first updateProxy
            // call.
            return proxyManager.addProxy(new ConfigurationProxy());
	}


        
/**
 * One editing panel per proxy, bound to the enclosing setting, whose fields it reads and writes
 * directly.
 */
private class ConfigurationProxy extends JPanel
   implements ActionListener,FocusListener, ChangeListener,IVisualProxy
    {
        public JComponent getComponent() {
                return this;
        }
	
        
	/**
	 * Guards the one-time build in updateProxy; later updates only refresh values.
	 */
	boolean constructed = false;
        JSpinner offsetSpinner, speedSpinner;
        SpinnerNumberModel offsetModel, speedModel;
        JTextField nameField;
        /**
         * Makes the name text be selected only on the first focus gain, not on later ones.
         */
        private boolean firstTime = true;
        /**
         * True while updateProxy writes into the spinners, so stateChanged ignores the events this
         * causes.
         */
        private boolean updating;
        private JRadioButton vacNormal;
        private JRadioButton vacReverse;
        private JRadioButton vacOff;
        private JComboBox toolCombo;
        
	/**
	 * Update view from object
	 */
	public void updateProxy (Object changed) 
	{
            // stateChanged is ignored while updating
            updating = true;

		// -- Construct UI (only once) ------------------------------------
		if (!constructed)
		{
                    setLayout(new BorderLayout());
                    setOpaque(false);
                        
                    //set up name display
                    JLabel nameLabel = new JLabel(getString("name"));
                    nameField = new JTextField();
                    nameField.getDocument().addDocumentListener(new LabelListener());
                    nameField.addFocusListener(this);
                        
                    JPanel nameBox = new JPanel();
                    nameBox.setLayout (new BoxLayout(nameBox, BoxLayout.X_AXIS));
                    nameBox.add(nameLabel);
                    nameBox.add(Box.createHorizontalStrut(5));
                    nameBox.add(nameField);
		   
                    //set up tool selection menu
                    JLabel toolLabel = new JLabel("Tool");
                    toolCombo = new JComboBox();
                    toolCombo.setEditable(false);
                    toolCombo.addItem("Pen");
                    toolCombo.addItem("Drag Knife");
                    toolCombo.addItem("Cut Out Knife");
                    toolCombo.addItem("Kiss Cutting Knife");
                    toolCombo.addItem("Creasing Wheel");
                    toolCombo.addItem("Oscillating knife");
                    toolCombo.addItem("V-Cut 45");
                    toolCombo.addItem("V-Cut 30");
                    toolCombo.addItem("V-cut 22.5");
                    toolCombo.addItem("V-Cut 15");
                    toolCombo.addItem("V-Cut 0");
                    toolCombo.addItem("Router");
                    // The index is set before the listener is added, so the initial selection does
                    // not reach actionPerformed. JComboBox throws IllegalArgumentException if
                    // toolSelected is outside -1 to 11.
                    toolCombo.setSelectedIndex(toolSelected);
                    toolCombo.addActionListener(this);
                        
                    //set up offset number spinner
                    JLabel offsetLabel = new JLabel(getString("offset"));
                    // Built from double arguments, so the model holds Double values; stateChanged
                    // relies on this when it casts.
                    offsetModel = new SpinnerNumberModel(offsetValue, offsetMin, offsetMax, 1);
                    offsetSpinner = new JSpinner(offsetModel);
                    offsetSpinner.addChangeListener(this);

                    //set up speed number spinner
                    JLabel speedLabel = new JLabel(getString("speed"));
                    // Built from int arguments, so the model holds Integer values, which
                    // stateChanged casts back.
                    speedModel = new SpinnerNumberModel(speedValue, speedMin, speedMax, 1);
                    speedSpinner = new JSpinner(speedModel);
                    speedSpinner.addChangeListener(this);

                    //give the labels and the spinners matching sizes
                    Dimension size = offsetLabel.getPreferredSize();
                    // Both labels take the offset label's preferred size so their spinners start
                    // at the same x position.
                    size.width = Math.max(size.width, offsetLabel.getPreferredSize().width);
                    offsetLabel.setPreferredSize(size);
                    offsetLabel.setMinimumSize(size);
                    offsetLabel.setMaximumSize(size);
                    offsetLabel.setSize(size);
                    speedLabel.setPreferredSize(size);
                    speedLabel.setMinimumSize(size);
                    speedLabel.setMaximumSize(size);
                    speedLabel.setSize(size);
                        
                    // Both spinners take the speed spinner's preferred size so the two rows match
                    // in width.
                    Dimension size3 = speedSpinner.getPreferredSize();
                    size3.width = Math.max(size3.width, speedSpinner.getPreferredSize().width);
                    offsetSpinner.setPreferredSize(size3);
                    offsetSpinner.setMinimumSize(size3);
                    offsetSpinner.setMaximumSize(size3);
                    offsetSpinner.setSize(size3);
                    speedSpinner.setPreferredSize(size3);
                    speedSpinner.setMinimumSize(size3);
                    speedSpinner.setMaximumSize(size3);
                    speedSpinner.setSize(size3);
                        
                    // tool selected
                    JPanel toolSelBox = new JPanel();
                    toolSelBox.setLayout (new BoxLayout(toolSelBox, BoxLayout.X_AXIS));
                    toolSelBox.add(toolLabel);
                    toolSelBox.add(Box.createHorizontalStrut(5));
                    toolSelBox.add(toolCombo);
                    toolSelBox.add(Box.createHorizontalGlue());
                        
                    JPanel offsetBox = new JPanel();
                    offsetBox.setLayout (new BoxLayout(offsetBox, BoxLayout.X_AXIS));
                    offsetBox.add(offsetLabel);
                    offsetBox.add(Box.createHorizontalStrut(5));
                    offsetBox.add(offsetSpinner);
                    offsetBox.add(Box.createHorizontalGlue());

                    JPanel speedBox = new JPanel();
                    speedBox.setLayout (new BoxLayout(speedBox, BoxLayout.X_AXIS));
                    speedBox.add(speedLabel);
                    speedBox.add(Box.createHorizontalStrut(5));
                    speedBox.add(speedSpinner);
                    speedBox.add(Box.createHorizontalGlue());

                    //set up vacuum panel
                    JPanel vacBox = new JPanel();
                    vacBox.setBorder(getTitledBorder(getString("vacuum")));
                    // SpringLayout is required here because makeCompactGrid below sets the springs
                    // for this container.
                    vacBox.setLayout(new SpringLayout());
                    vacBox.setOpaque(false);
                        
                    vacNormal = new JRadioButton(getString("vacuum_normal"));
                    vacReverse = new JRadioButton(getString("vacuum_reverse"));
                    vacOff = new JRadioButton(getString("vacuum_off"));

                    vacBox.add(vacNormal);
                    vacBox.add(vacReverse);
                    vacBox.add(vacOff);

                    // The group makes the three buttons mutually exclusive, so selecting one
                    // clears the others.
                    ButtonGroup vacGroup = new ButtonGroup();
                    vacGroup.add(vacNormal);
                    vacGroup.add(vacReverse);
                    vacGroup.add(vacOff);

                    vacNormal.addActionListener(this);
                    vacReverse.addActionListener(this);
                    vacOff.addActionListener(this);

                    // Normal is chosen first and then replaced for 1 or 2. setSelected fires no
                    // ActionEvent, so this does not call actionPerformed or change vacSelection.
                    vacNormal.setSelected(true);
                    if (vacSelection == 1)
                        vacReverse.setSelected(true);
                    else if (vacSelection == 2)
                        vacOff.setSelected(true);
                        
                    // Arranges the three buttons in 3 rows and 1 column with 5-pixel insets and
                    // 3-pixel gaps.
                    LayoutUtil.makeCompactGrid(vacBox, 3, 1, 5, 5, 3, 3);
                    
                    JPanel cutPanel = new JPanel();
                    cutPanel.setLayout(new BoxLayout(cutPanel,BoxLayout.Y_AXIS));
                    Border outside = BorderFactory.createEmptyBorder(5, 5, 5, 5);
                    cutPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(getString("settings")), outside));
                    cutPanel.add(Box.createVerticalGlue());
                    // The tool, offset, speed and vacuum rows are added in that order.
                    cutPanel.add(toolSelBox);
                    cutPanel.add(offsetBox);
                    cutPanel.add(speedBox);
                    cutPanel.add(vacBox);
                    cutPanel.add(Box.createVerticalGlue());

                    // The name row sits above, and the settings panel fills the center.
                    add(nameBox, BorderLayout.NORTH);
                    add(cutPanel, BorderLayout.CENTER);


                    constructed = true;
			
		
		}   
                // Runs on every update. Only the name, speed and offset are re-read; the tool
                // combo and vacuum buttons keep whatever they showed since construction. Setting
                // the text fires LabelListener, which writes the same name back into settingName.
                nameField.setText(settingName);
                speedModel.setValue(speedValue);
                offsetModel.setValue(offsetValue);
                // Cleared last, so the spinner events from the two setValue calls above are
                // ignored.
                updating = false;
	}
        
    public void focusGained(FocusEvent e) 
    {
        // Select-all on the first focus lets typing replace the whole default name.
        if (firstTime)
        {
            nameField.selectAll();
            firstTime = false;
        }
    }

    public void focusLost(FocusEvent e) 
    {
    }
	
        /**
     * Handle the change events as events.
     */
    public void actionPerformed(ActionEvent e) 
    {
        // The tool combo stores its index; the vacuum buttons store 0 (normal), 1 (reverse) or
        // 2 (off).
        if (e.getSource() == toolCombo)
        {
            // The early return skips the vacuum checks, since the source cannot be one of those
            // buttons.
            toolSelected = toolCombo.getSelectedIndex();
            return;
        }
        // A source that matches none of the buttons leaves vacSelection unchanged.
        if (e.getSource() == vacNormal)
            vacSelection = 0;
        else if (e.getSource() == vacReverse)
            vacSelection = 1;
        else if (e.getSource() == vacOff)
            vacSelection = 2;
    }
        
        //for offsetSpinner and speedSpinner to change properly
         public void stateChanged(ChangeEvent e) {
             // Ignores changes made by updateProxy, so only user edits reach the fields.
             if (updating)
                 return;
            // The casts match the model types set when the spinners were built: Integer for speed
            // and Double for offset.
            if (e.getSource() == speedSpinner)
                speedValue = ((Integer)speedModel.getValue()).intValue();
            else if (e.getSource() == offsetSpinner)
                offsetValue = ((Double)offsetModel.getValue()).doubleValue();
         }
        
        private Border getTitledBorder(String name) 
        {
        	// Wraps a lowered etched, titled border in a 5-pixel empty border so the content sits
        	// in from the frame.
        	Border matte = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
        	return BorderFactory.createCompoundBorder(new TitledBorder(matte, name), BorderFactory.createEmptyBorder(5, 5, 5, 5));
        }
        
        /**
         * Each document change copies the whole field text into settingName directly rather than
         * through setName. Other open proxies are therefore not refreshed by typing.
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

           // required by DocumentListener
           public void changedUpdate(DocumentEvent e) 
           { 
                settingName = nameField.getText();
           }
        }
    } // end of ConfigurationProxy class

    
    
    /**
     * Looks up a localized string by id, with this class as the resource context.
     */
    private String getString(String id) {
              return ResourceProvider.Factory.getInstance().getString(this.getClass(), id);
    }
    
    
     
}
