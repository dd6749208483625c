package onyx.cutters.graphtec;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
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
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

/**
 * The setting for a cut layer: Settings with which each cut layer needs to
 * be associated. The Graphtec Cutters (at least the ones we are supporting)
 * use the parameters Condition, Speed, Force and Acceleration. Therefore, the
 * settings themselves hold the value of each of these parameters, and a
 * flag to tell whether to use the cutter's values, or these values
 */
public class GraphtecCutLayerSetting extends AbstractCutterSetting {


    /**
     * Creates a full cut layer setting with default settings
     */
    public GraphtecCutLayerSetting() {
        // The transient state, including the proxy manager, must exist before any setter runs,
        // since every setter calls updateProxies.
        initTransients();
        this.settingName = "Default";
        this.condition = new GraphtecSettingValue( 4, 1, 8);
        this.speed = new GraphtecSettingValue (400, 10, 1050, 10);
        this.acceleration = new GraphtecSettingValue (1.0, 0.5, 4.0, 0.5);
        this.force = new GraphtecSettingValue (15, 1, 48);
        // 0 selects the cutter's own values, so a new setting leaves condition, speed, force and
        // acceleration disabled in the UI.
        this.useCuttorOrCondition = 0;
    }
    
    /**
     * Sets the name of the cut setting
     * @param name The name to use
     */
    public void setName (String name) {
        this.settingName = name;
        this.proxyManager.updateProxies();
    }
    
    /**
     * Sets the condition (1-8)
     * @param condition
     */
    public void setCondition (int condition) {
        // Only the condition is range checked here; speed, force and acceleration pass straight to
        // their setting values without a check in this class.
        if ((condition < 1) || (condition > 8)) {
            throw new IllegalArgumentException ("Cannot set condition to "
                    + condition + ": The Pen Condition must be between "
                    + "1 and 8.");
        }
        this.condition.setValue(condition);
        this.proxyManager.updateProxies();
    }
    
    /**
     * Gets the condition setting (1-8)
     * @return the condition
     */
    public int getCondition () {
        // The value is held as a double, so the cast truncates toward zero; 4.9 would read back as
        // 4.
        return (int)this.condition.getValue();
    }
    
    /**
     * Sets the speed (10-1050)
     * @param speed
     */
    public void setSpeed (int speed) {
        // No range check and no exception here, unlike setCondition; the spinner model is what
        // keeps UI edits inside 10 to 1050.
        this.speed.setValue(speed);                
        this.proxyManager.updateProxies();
    }
    
    /**
     * Gets the speed (10-1050)
     * @return the speed
     */
    public int getSpeed () {
        // The cast truncates any fraction held in the value.
        return (int)this.speed.getValue();        
    }
    
    /**
     * Sets the force (1-48)
     * @param force
     */
    public void setForce (int force) {
        // As with speed, nothing in this method rejects values outside 1 to 48.
        this.force.setValue(force);                
        this.proxyManager.updateProxies();
    }
    
    /**
     * Gets the force (1-48)
     * @return the force
     */
    public int getForce () {
        return (int)this.force.getValue();
    }
    
    /**
     * Sets the acceleration (0.5-4.0)
     * @param acceleration
     */
    public void setAcceleration (double acceleration) {
        // Acceleration keeps its fraction, stepping by 0.5 in the spinner, so it is the only value
        // read back as a double.
        this.acceleration.setValue(acceleration);
        this.proxyManager.updateProxies();
    }
    
    /**
     * Gets the acceleration (0.5-4.0)
     * @return the acceleration
     */    
    public double getAcceleration () {
        return this.acceleration.getValue();        
    }
    
    private GraphtecSettingValue condition;
    private GraphtecSettingValue speed;
    private GraphtecSettingValue acceleration;
    private GraphtecSettingValue force;

    /**
     * Create UI that represents the cut setting 
     * @param property UIProperty to create UI neutral proxy
     * @param uiType UITye to create UI neutral proxy
     * @return Return UI neutral proxy.
     */
    public JComponent createProxy( UIProperty property, UIType uiType ) {
        // Each call builds a new panel and registers it, so several proxies can show the same
        // setting; all of them are refreshed by updateProxies.
        return this.proxyManager.addProxy( new CutterSettingProxy() );                            
    }

    
    
    /**
     * The actual proxy. This proxy class doesn't do all of the work, it just
     * passes things off to individual controls depending on type
     */
    private class CutterSettingProxy extends JPanel implements ActionListener, FocusListener, ChangeListener, 
            IVisualProxy {
        
        /**
         * Creates a new instance of CutterSettingProxy
         */
        public CutterSettingProxy () {
        }
        
        /**
         * @return this proxy's component
         */ 
        public JComponent getComponent() {
            return this;
        }
        
        /**
         * Updates the proxy
         * @param obj Object associated with proxy...not used here
         */ 
        public void updateProxy( Object obj ) {
            // The components are built lazily on the first update and reused afterwards, so the
            // code below this block must run on every call.
            if(!this.constructed) {
                this.setLayout(new BoxLayout (this, BoxLayout.Y_AXIS));
                this.setAlignmentX (0.5F);
                JLabel nameLabel = new JLabel(GraphtecCutter.getString("name"));
                this.nameField = new JTextField();
                // The name is copied into settingName on every keystroke, not when focus leaves
                // the field.
                this.nameField.getDocument().addDocumentListener( new LabelListener() );
                this.nameField.addFocusListener (this);
                JPanel namePanel = new JPanel();
                namePanel.setLayout (new BoxLayout (namePanel, BoxLayout.X_AXIS));
                namePanel.add(nameLabel);
                namePanel.add(Box.createHorizontalStrut(5));
                namePanel.add(this.nameField);
                this.add (namePanel);
                this.add (Box.createVerticalStrut(10));
                JPanel colorPanel = new JPanel();
                colorPanel.setLayout(new SpringLayout());
                JPanel specificPanel = new JPanel();
                specificPanel.setLayout (new SpringLayout());
                specificPanel.setBorder (this.getTitledBorder(""));
                JPanel condPanel = new JPanel();
                condPanel.setLayout (new SpringLayout());
                condPanel.setBorder (this.getTitledBorder(""));
                // Create the radio choice buttons
                this.useCutterValRadio = new JRadioButton (GraphtecCutter.getString("setting_use_cutter_val"));
                this.useConditionRadio = new JRadioButton (GraphtecCutter.getString("setting_use_condition"));
                this.useSettingsRadio = new JRadioButton (GraphtecCutter.getString("setting_use_settings"));
                ButtonGroup radioGroup = new ButtonGroup();
                radioGroup.add (this.useCutterValRadio);
                radioGroup.add (this.useConditionRadio);
                radioGroup.add (this.useSettingsRadio);
                this.useCutterValRadio.addActionListener(this);
                this.useConditionRadio.addActionListener(this);
                this.useSettingsRadio.addActionListener(this);
                // Any value other than 1 or 2 falls back to the cutter's own values.
                switch (useCuttorOrCondition) {
                    case 0:
                    default:
                        radioGroup.setSelected (this.useCutterValRadio.getModel(), true);
                        break;
                    case 1:
                        radioGroup.setSelected (this.useConditionRadio.getModel(), true);
                        break;
                    case 2:
                        radioGroup.setSelected (this.useSettingsRadio.getModel(), true);
                        break;
                }
                // Create the labels and numeric entry fields
                this.conditionLabel = new JLabel  (GraphtecCutter.getString("condition"));
                this.speedLabel = new JLabel (GraphtecCutter.getString("speed"));
                this.accelerationLabel = new JLabel (GraphtecCutter.getString("acceleration"));
                this.forceLabel = new JLabel (GraphtecCutter.getString("force"));
                // The spinner models are built from double values, so the spinners hand back
                // Double objects; stateChanged depends on that cast.
                this.conditionSpinner = new JSpinner(new SpinnerNumberModel (condition.getValue(),
                        condition.getMinimum(), condition.getMaximum(),
                        condition.getStep()));
                this.conditionSpinner.addChangeListener(this);
                this.speedSpinner = new JSpinner(new SpinnerNumberModel (speed.getValue(),
                        speed.getMinimum(), speed.getMaximum(),
                        speed.getStep()));
                this.speedSpinner.addChangeListener (this);
                this.forceSpinner = new JSpinner (new SpinnerNumberModel (force.getValue(),
                        force.getMinimum(), force.getMaximum(),
                        force.getStep()));
                this.forceSpinner.addChangeListener (this);
                this.accelerationSpinner = new JSpinner (new SpinnerNumberModel (acceleration.getValue(),
                        acceleration.getMinimum(), acceleration.getMaximum(),
                        acceleration.getStep()));
                this.accelerationSpinner.addChangeListener (this);
                // Add the fields and labels to the panel using compact spring
                // layout 
                condPanel.add (this.conditionLabel);
                condPanel.add (this.conditionSpinner);
                // One row of label and spinner for the condition.
                LayoutUtil.makeCompactGrid(condPanel, 1, 2, 5, 5, 3, 3);
                specificPanel.add (this.speedLabel);
                specificPanel.add (this.speedSpinner);
                specificPanel.add (this.forceLabel);
                specificPanel.add (this.forceSpinner);
                specificPanel.add (this.accelerationLabel);
                specificPanel.add (this.accelerationSpinner);
                // Three rows, each holding a label and its spinner.
                LayoutUtil.makeCompactGrid(specificPanel, 3, 2, 5, 5, 3, 3);
                // Add everything as one panel
                colorPanel.add (this.useCutterValRadio);
                colorPanel.add (this.useConditionRadio);
                colorPanel.add (condPanel);
                colorPanel.add (this.useSettingsRadio);
                colorPanel.add (specificPanel);
                // Five rows in one column: two radios, the condition panel, the third radio, then
                // the specific-value panel.
                LayoutUtil.makeCompactGrid(colorPanel, 5, 1, 5, 5, 3, 3);
                colorPanel.setOpaque(false);
                JPanel wrapperPanel = new JPanel();
                wrapperPanel.setOpaque(false);
                wrapperPanel.setLayout(new BoxLayout (wrapperPanel,
                        BoxLayout.X_AXIS));
                wrapperPanel.add(Box.createHorizontalGlue());
                wrapperPanel.add (colorPanel);
                wrapperPanel.add(Box.createHorizontalGlue());
                // Both the options panel and the name field are pinned to the wider of their
                // preferred widths, so the name field lines up with the panel below it. For
                // example, a 300 pixel panel and a 120 pixel field make both 300 pixels wide.
                int longestWidth = Math.max (colorPanel.getPreferredSize().width,
                        this.nameField.getPreferredSize().width);
                Dimension size2 = colorPanel.getPreferredSize();
                size2.width = longestWidth;
                colorPanel.setSize (size2);
                colorPanel.setMaximumSize (size2);
                colorPanel.setMinimumSize (size2);
                size2 = this.nameField.getPreferredSize();
                size2.width = longestWidth;
                this.nameField.setSize (size2);
                this.nameField.setMaximumSize (size2);
                this.nameField.setMinimumSize (size2);
                this.add (wrapperPanel);
                this.constructed = true;
            }
            // Set the text and state fields
            this.nameField.setText (settingName);
            // Setting a spinner value fires stateChanged, which writes the same value back into
            // its setting value.
            this.speedSpinner.setValue (speed.getValue());
            this.conditionSpinner.setValue(condition.getValue());
            this.forceSpinner.setValue (force.getValue());
            this.accelerationSpinner.setValue (acceleration.getValue());
            if (useCuttorOrCondition == 0) {
                this.useCutterValRadio.setSelected (true);
            } else if (useCuttorOrCondition == 1) {
                this.useConditionRadio.setSelected(true);
            } else {
                this.useSettingsRadio.setSelected(true);
            }
            // Only the controls for the active mode are enabled: the condition in mode 1, and
            // speed, force and acceleration in mode 2.
            this.conditionSpinner.setEnabled (useCuttorOrCondition == 1);
            this.speedSpinner.setEnabled (useCuttorOrCondition == 2);
            this.accelerationSpinner.setEnabled (useCuttorOrCondition == 2);
            this.forceSpinner.setEnabled (useCuttorOrCondition == 2);
            this.conditionLabel.setEnabled (useCuttorOrCondition == 1);
            this.speedLabel.setEnabled (useCuttorOrCondition == 2);
            this.accelerationLabel.setEnabled (useCuttorOrCondition == 2);
            this.forceLabel.setEnabled (useCuttorOrCondition == 2);
        }
        
        /**
         * Creates a compound border with an etched titled border and provided
         * text, with a 5 pixel padding
         * @param text
         * @return Compound border with titled border and padding
         */
        private Border getTitledBorder (String text) {
            // The border title is empty at every call in this class, so each border shows an
            // etched frame with 5 pixels of inner padding.
            return BorderFactory.createCompoundBorder (new TitledBorder
                    (BorderFactory.createEtchedBorder (EtchedBorder.LOWERED),
                    text),
                    BorderFactory.createEmptyBorder (5,5,5,5));
        }
        
        /**
         * Focus was gained so highlight the text if we just got here for the
         * first time
         * @param evt FocusEvent
         */
        public void focusGained( FocusEvent evt ) {
            // The name is selected only on the first focus, so later clicks place the caret
            // instead of replacing the text.
            if(this.firstTime) {
                this.nameField.selectAll();
                this.firstTime = false;
            }
        }
        
        /**
         * Focus was lost so do nothing
         * @param evt FocusEvent
         */        
        public void focusLost( FocusEvent evt ) {
        }
        
        /**
         * Updates one of the values based on the spinner that was changed
         * @param e The change event 
         */
        public void stateChanged (ChangeEvent e) {
            // Spinner edits change the values directly without calling updateProxies, so other
            // proxies for this setting are not refreshed here.
            if (e.getSource() == this.speedSpinner) {
                // The ClassCastException risk is avoided only because every spinner model was
                // built with double arguments.
                speed.setValue (((Double)this.speedSpinner.getValue()).doubleValue());
            } else if (e.getSource() == this.conditionSpinner) {
                condition.setValue(((Double)this.conditionSpinner.getValue()).doubleValue());
            } else if (e.getSource() == this.accelerationSpinner) {
                acceleration.setValue(((Double)this.accelerationSpinner.getValue()).doubleValue());
            } else if (e.getSource() == this.forceSpinner) {
                force.setValue(((Double)this.forceSpinner.getValue()).doubleValue());
            }
        }
        
        /**
         * Responds to new select buttons
         * @param e
         */
        public void actionPerformed (ActionEvent e) {
            // Each radio fires this handler; the mode comes from whichever one ended up selected.
            if ((e.getSource() == this.useCutterValRadio) || (e.getSource() == this.useConditionRadio) || (e.getSource() == this.useSettingsRadio)) {
                if (this.useConditionRadio.isSelected()) {
                    useCuttorOrCondition = 1;
                } else if (this.useSettingsRadio.isSelected()) {
                    useCuttorOrCondition = 2;
                } else {
                    useCuttorOrCondition = 0;
                }
                // The enabling rules match those at the end of updateProxy and must be changed
                // together with them.
                this.conditionSpinner.setEnabled (useCuttorOrCondition == 1);
                this.speedSpinner.setEnabled (useCuttorOrCondition == 2);
                this.accelerationSpinner.setEnabled (useCuttorOrCondition == 2);
                this.forceSpinner.setEnabled (useCuttorOrCondition == 2);
                this.conditionLabel.setEnabled (useCuttorOrCondition == 1);
                this.speedLabel.setEnabled (useCuttorOrCondition == 2);
                this.accelerationLabel.setEnabled (useCuttorOrCondition == 2);
                this.forceLabel.setEnabled (useCuttorOrCondition == 2);
            }
        }
        
        /**
         * Keeps the setting name in sync with the name field
         */
        private class LabelListener implements DocumentListener {
            /**
             * All three document events copy the whole text, so an empty field gives an empty
             * name, not null.
             */
            public void insertUpdate( DocumentEvent evt ) {
                settingName = nameField.getText();
            }
            public void removeUpdate( DocumentEvent evt ) {
                settingName = nameField.getText();
            }
            public void changedUpdate( DocumentEvent evt ) {
                settingName = nameField.getText();
            }
        }
        
        // Labels and fields for each of the options
        
        JTextField nameField;
        
        JSpinner conditionSpinner;
        JSpinner speedSpinner;
        JSpinner forceSpinner;
        JSpinner accelerationSpinner;

        JLabel conditionLabel;
        JLabel speedLabel;
        JLabel accelerationLabel;
        JLabel forceLabel;
        JRadioButton useCutterValRadio;
        JRadioButton useConditionRadio;
        JRadioButton useSettingsRadio;        
        
        
        /**
         * False until updateProxy has built the components, and true afterwards.
         */
        boolean constructed = false;
        private boolean firstTime = true;
    }
    
    
    // Public so the cutter that assigns the settings knows which values to
    // use: 0 means the cutter's values, 1 the condition, 2 the specific
    // speed, force and acceleration
    public int useCuttorOrCondition;
}
