/*
 * Holds one named set of cutter options (manual targeting, laser plotting, speed, force,
 * acceleration with their allowed ranges, and pattern fields) together with a Swing panel that
 * edits them. Every option setter here except setName passes through
 * activeDelegate.queueActiveMethod. When that call returns true, the change is wrapped in a
 * message whose performAction calls the same setter again, and the current call returns. Only a
 * call that gets false writes the field and calls proxyManager.updateProxies. The panel's
 * listeners call these setters. updateProxy writes the fields back into the controls, with an
 * updating flag so the panel's own programmatic changes aren't treated as user edits.
 */
package onyx.cutters.mutoh.ultima;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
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
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.controls.CompTitledPane;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

public class UltimaCutterSetting extends AbstractCutterSetting
{
    /**
     * Public flags read outside this class; panel edits change them through the private setters.
     */
    public boolean manualTargeting;
    public boolean laserPlotting;
    
    /**
     * Each numeric option has a current value plus a private minimum, maximum and step, which
     * updateProxy copies into the matching spinner model.
     */
    public int speed;
    private int speedMin;
    private int speedMax;
    private int speedIncrement;
    
    public int force;
    private int forceMin;
    private int forceMax;
    private int forceIncrement;
    
    /**
     * Acceleration and its bounds are doubles, matching the Double values of the acceleration
     * spinner model.
     */
    public double acceleration;
    private double accelMin;
    private double accelMax;
    private double accelIncrement;
    
    /**
     * The panel's patternCheck writes Pattern directly and also enables the pattern button;
     * PatternDef holds 20 values. Tool, PatternSpreading and UseCutterDefault get only their
     * default values in this class.
     */
    public boolean Pattern;
    public double[] PatternDef;
    public int Tool;
    public boolean PatternSpreading;
    public boolean UseCutterDefault;
    
    /**
     * Sets the default name and ranges: speed 10 to 100 step 1, force 20 to 450 step 1,
     * acceleration 0.1 to 2.5 step 0.1; the current values stay at the Java defaults of 0 and
     * false.
     */
    private UltimaCutterSetting()
    {
        initTransients();
        settingName = "Default";
        speedMin = 10;
        speedMax = 100;
        speedIncrement = 1;
        forceMin = 20;
        forceMax = 450;
        forceIncrement = 1;
        accelMin = 0.1;
        accelMax = 2.5;
        accelIncrement = 0.1;
        
        PatternDef = new double[ 20 ] ;
        Pattern = false;
        Tool = 0;
        PatternSpreading = false;
        UseCutterDefault = false;
    }
    
    /**
     * Chains to the private constructor for the ranges and name, so the given values are not
     * checked against those ranges.
     */
    public UltimaCutterSetting(boolean manualTargeting, boolean laserPlotting, int speed, int force, double acceleration)
    {
        this();
        this.manualTargeting = manualTargeting;
        this.laserPlotting = laserPlotting;
        this.speed = speed;
        this.force = force;
        this.acceleration = acceleration;
        // Resets the pattern fields to the same defaults as this(), allocating another 20-element
        // PatternDef.
        PatternDef = new double[ 20 ] ;
        Pattern = false;
        Tool = 0;
        PatternSpreading = false;
        UseCutterDefault = false;
    }
    
    // call this from setting commands that have been queue by the GUI
    private void setManualTargeting(final boolean value)
    {
        // The queued message calls setManualTargeting again; only a call for which
        // queueActiveMethod returns false changes the flag and refreshes the proxies.
        if (activeDelegate.queueActiveMethod(new IActiveMessage() { public void performAction() {setManualTargeting(value);}}))
        {
            return;
        }
        manualTargeting = value;
        proxyManager.updateProxies();
    }
    
    // call this from setting commands
    private void setLaserPlotting(final boolean value)
    {
        if (activeDelegate.queueActiveMethod(new IActiveMessage() { public void performAction() {setLaserPlotting(value);}}))
        {
            return;
        }
        laserPlotting = value;
        proxyManager.updateProxies();
    }
    
    // call this from setting commands that have been queue by the GUI
    private void setSpeed(final int value)
    {
        if (activeDelegate.queueActiveMethod(new IActiveMessage() { public void performAction() {setSpeed(value);}}))
        {
            return;
        }
        speed = value;
        proxyManager.updateProxies();
    }
    
    /**
     * Public, unlike the value setters. The new bounds reach the spinner on the next updateProxy;
     * the current speed is not clamped to them.
     */
    public void setSpeedConstraints(final int min, final int max, final int step)
    {
        if (activeDelegate.queueActiveMethod(new IActiveMessage() { public void performAction() {setSpeedConstraints(min, max, step);}}))
        {
            return;
        }
        speedMin = min;
        speedMax = max;
        speedIncrement = step;
        proxyManager.updateProxies();
    }
    
    // call this from setting commands that have been queue by the GUI
    private void setForce(final int value)
    {
        if (activeDelegate.queueActiveMethod(new IActiveMessage() { public void performAction() {setForce(value);}}))
        {
            return;
        }
        force = value;
        proxyManager.updateProxies();
    }
    
    /**
     * Like setSpeedConstraints: the new force bounds are not applied to the current force.
     */
    public void setForceConstraints(final int min, final int max, final int step)
    {
        if (activeDelegate.queueActiveMethod(new IActiveMessage() { public void performAction() {setForceConstraints(min, max, step);}}))
        {
            return;
        }
        forceMin = min;
        forceMax = max;
        forceIncrement = step;
        proxyManager.updateProxies();
    }
    
    private void setAcceleration(final double value)
    {
        if (activeDelegate.queueActiveMethod(new IActiveMessage() { public void performAction() {setAcceleration(value);}}))
        {
            return;
        }
        acceleration = value;
        proxyManager.updateProxies();
        
    }
    
    /**
     * Not queued: the name is written on the calling thread before the proxies are refreshed.
     */
    public void setName(String value)
    {
        settingName = value;
        proxyManager.updateProxies();
    }
    
    /***************************************************************************
     * UI component
     **************************************************************************/
    public JComponent createProxy( UIProperty property, UIType type)
   {
        return proxyManager.addProxy( new ConfigurationProxy());
    }
    
    /**
     * The editing panel. It builds its controls on the first updateProxy, shows the current fields
     * on every updateProxy, and sends user edits back through the outer class's setters.
     */
    private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, ChangeListener, IVisualProxy
    {
        /**
         * constructed makes the controls get built once. updating is true while updateProxy writes
         * values, so listener callbacks then are ignored. firstTime limits select-all to the name
         * field's first focus.
         */
        private boolean constructed;
        private boolean updating;
        private JTextField nameField;
        private JCheckBox manualTargetBox;
        private JCheckBox laserBox;
        private JSpinner speedSpinner;
        private JSpinner forceSpinner;
        private JSpinner accelSpinner;
        private boolean firstTime;
        private JButton calibrateButton;
        private JComboBox toolCombo;
        private JCheckBox patternCheck;
        private JCheckBox useDefaultCheck;
        private CompTitledPane useDefaultFrame;
        private ConfigurationProxy()
        {
            constructed = false;
            updating = false;
            firstTime = true;
        }
        
        @Override
        public JComponent getComponent() { return this; }
        
        @Override
        public void updateProxy(Object data)
        {
            // Setting updating here keeps the ChangeEvents fired by the spinner-model writes below
            // from coming back in as setSpeed, setForce or setAcceleration calls.
            updating = true;
            if (!constructed)
            {
                setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
                setOpaque(false);
                
                nameField = new JTextField();
                // The document listener copies every text change into settingName.
                nameField.getDocument().addDocumentListener(new LabelListener());
                nameField.addFocusListener(this);
                JLabel nameLabel = new JLabel(UltimaCutter.getString("name"));
                JPanel namePanel = new JPanel();
                namePanel.setOpaque(false);
                namePanel.setLayout( new BorderLayout());
                namePanel.add(nameLabel, BorderLayout.WEST);
                namePanel.add(nameField, BorderLayout.CENTER);
                add(namePanel);
                
                JPanel leftPanel = new JPanel();
                leftPanel.setBorder(getTitledBorder(UltimaCutter.getString("settings")));
                leftPanel.setLayout(new SpringLayout());
                leftPanel.setOpaque(false);
                JPanel patternPanel = new JPanel();
                patternPanel.setLayout( new SpringLayout() );
                patternPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
                
                manualTargetBox = new JCheckBox();
                manualTargetBox.addActionListener(this);
                JLabel manualTargetLabel = new JLabel( UltimaCutter.getString( "setting_manualtargeting_name" ) );
                
                laserBox = new JCheckBox();
                laserBox.addActionListener(this);
                JLabel laserLabel = new JLabel( UltimaCutter.getString( "setting_laserbeamplotting_name" ) );
                
                // The initial model values here are placeholders; each updateProxy replaces the
                // value, bounds and step with the setting's own (speed 10 to 100 by default).
                SpinnerNumberModel speedSpinnerModel = new SpinnerNumberModel(100, 1, 1000, 1);
                speedSpinner = new JSpinner( speedSpinnerModel ); 
                speedSpinner.addChangeListener(this);
                JLabel speedLabel = new JLabel( UltimaCutter.getString( "setting_speed_name" ) );
                
                SpinnerNumberModel forceSpinnerModel = new SpinnerNumberModel(20, 20, 600, 1 ); 
                forceSpinner = new JSpinner( forceSpinnerModel );
                forceSpinner.addChangeListener(this);
                JLabel forceLabel = new JLabel( UltimaCutter.getString( "setting_force_name" ) );                
               
                
                // The model is built with Doubles, so getValue yields a Double, which stateChanged
                // relies on when it casts.
                SpinnerNumberModel accelSpinnerModel = new SpinnerNumberModel(1.0, 1.0, 8.0, 1.0);
                accelSpinner = new JSpinner( accelSpinnerModel );
                accelSpinner.addChangeListener(this);
                JLabel accelLabel = new JLabel( UltimaCutter.getString( "setting_acceleration_name" ) );
                
                calibrateButton = new JButton( UltimaCutter.getString("setting_configure_patterns"));
                calibrateButton.addActionListener(this );
                
                patternCheck = new JCheckBox( UltimaCutter.getString( "setting_custom_pattern") );
                patternCheck.addActionListener( this );
                patternCheck.setToolTipText( UltimaCutter.getString( "setting_custom_pattern_tip"));
                // These two are set only when the panel is built; later updateProxy calls don't
                // refresh patternCheck or the button.
                patternCheck.setSelected(Pattern);
                calibrateButton.setEnabled(Pattern);
                
                patternPanel.add( patternCheck );
                patternPanel.add( calibrateButton );
                int patternRows = 2;
                LayoutUtil.makeCompactGrid(  patternPanel, 
                        patternRows, 1,        //rows, cols
                        5, 5,        //initX, initY
                        3, 3);       //xPad, yPad
                
                leftPanel.add( manualTargetLabel );
                leftPanel.add( manualTargetBox );
                
                leftPanel.add( laserLabel );
                leftPanel.add( laserBox );
                
                leftPanel.add(speedLabel);
                leftPanel.add(speedSpinner);
                
                leftPanel.add(forceLabel);
                leftPanel.add(forceSpinner);
                
                leftPanel.add(accelLabel);
                leftPanel.add(accelSpinner);

                // Five rows of label/control pairs, matching the ten components added above.
                int numPairs = 5;
                LayoutUtil.makeCompactGrid(leftPanel,
                        numPairs, 2,        //rows, cols
                        5, 5,        //initX, initY
                        3, 3);       //xPad, yPad  
               
                add(Box.createVerticalStrut(5));
                
                // Stacks the settings panel above the pattern panel in a single column.
                JPanel tempPanel = new JPanel();
                tempPanel.setLayout( new SpringLayout());
                tempPanel.setOpaque(false);
                tempPanel.add( leftPanel);
                tempPanel.add( patternPanel);
                int tempRows = 2;
                LayoutUtil.makeCompactGrid(tempPanel,
                        tempRows, 1,        //rows, cols
                        5, 5,        //initX, initY
                        3, 3);       //xPad, yPad  
                add(tempPanel);
                              
                constructed = true;
            }
            
            // setText fires document events that LabelListener copies into settingName; it doesn't
            // check updating, but the text it ends with is settingName itself.
            nameField.setText(settingName);
            manualTargetBox.setSelected(manualTargeting);
            laserBox.setSelected(laserPlotting);
            
            SpinnerNumberModel speedSpinnerModel = (SpinnerNumberModel)speedSpinner.getModel();
            // SpinnerNumberModel.setValue does no bounds check, so a value outside the old or new
            // range is accepted before the bounds are replaced.
            speedSpinnerModel.setValue(new Integer(speed));
            speedSpinnerModel.setMinimum(new Integer(speedMin));
            speedSpinnerModel.setMaximum(new Integer(speedMax));
            speedSpinnerModel.setStepSize(new Integer(speedIncrement));
            
            SpinnerNumberModel forceSpinnerModel = (SpinnerNumberModel)forceSpinner.getModel();
            forceSpinnerModel.setValue(new Integer(force));
            forceSpinnerModel.setMinimum(new Integer(forceMin));
            forceSpinnerModel.setMaximum(new Integer(forceMax));
            forceSpinnerModel.setStepSize(new Integer(forceIncrement));
            
            SpinnerNumberModel accelSpinnerModel = (SpinnerNumberModel)accelSpinner.getModel();
            accelSpinnerModel.setValue(new Double(acceleration));
            accelSpinnerModel.setMinimum(new Double(accelMin));
            accelSpinnerModel.setMaximum(new Double(accelMax));
            accelSpinnerModel.setStepSize(new Double(accelIncrement));
            
            updating = false;
        }
        
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            // Checkbox setSelected calls in updateProxy don't fire ActionEvents, but this guard
            // also covers any event raised while updating is true.
            if (updating)
            {
                return;
            }
            if (ae.getSource() == manualTargetBox)
            {
                setManualTargeting(manualTargetBox.isSelected());
            }
            else if (ae.getSource() == laserBox)
            {
                setLaserPlotting(laserBox.isSelected());
            }

            // The dialog receives this panel and the enclosing setting object.
            if (ae.getSource() == calibrateButton)
            {
                 UltimaLineTypeDialog d = new UltimaLineTypeDialog(this, true, UltimaCutterSetting.this );
                 d.setVisible(true);
            }
            if (ae.getSource() == patternCheck)
            {
                // Not queued and no proxy refresh: other panels for this setting keep showing the
                // old pattern state.
                Pattern = patternCheck.isSelected();
                calibrateButton.setEnabled(Pattern);
            }
            
        }
        
        
        @Override
        public void stateChanged(ChangeEvent ce)
        {
            if (updating)
            {
                 return;
            }
            if (ce.getSource() == speedSpinner)
            {
                // Spinner values are boxed Integers for speed and force and a Double for
                // acceleration, matching how each model was created.
                setSpeed(((Integer)speedSpinner.getValue()).intValue());
            }
            else if (ce.getSource() == forceSpinner)
            {
                setForce(((Integer)forceSpinner.getValue()).intValue());
            }
            else if (ce.getSource() == accelSpinner)
            {
                setAcceleration(((Double)accelSpinner.getValue()).doubleValue());
            }
            
        }
        
        @Override
        public void focusGained(FocusEvent fe)
       {
            // Select-all happens only on the first focus of each panel's name field, so later
            // clicks place the caret normally.
            if (fe.getSource() == nameField && firstTime)
            {
                nameField.selectAll();
                firstTime = false;
            }
        }
        
        @Override
        public void focusLost(FocusEvent fe) {}
        
        
        /**
         * An etched, lowered titled frame with 5 pixels of inner padding on every side.
         */
        private Border getTitledBorder(String title)
        {
            return BorderFactory.createCompoundBorder(
                    new TitledBorder(
                    BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), title),
                    BorderFactory.createEmptyBorder(5, 5, 5, 5));
        }
        
        /**
         * Copies the full field text into settingName after every insert, remove or attribute
         * change. It bypasses setName, so no proxy refresh is triggered while typing.
         */
        private class LabelListener implements DocumentListener
        {
            @Override
            public void insertUpdate(DocumentEvent e) { settingName = nameField.getText(); }
            @Override
            public void removeUpdate(DocumentEvent e) { settingName = nameField.getText(); }
            @Override
            public void changedUpdate(DocumentEvent e) { settingName = nameField.getText(); }
        }
    }
   
}
