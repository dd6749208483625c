/*
 * Holds one named set of cut-job options (manual targeting, laser plotting, speed, force,
 * acceleration and pattern flags) and edits them through a Swing panel. Most value setters route
 * through activeDelegate and then call proxyManager.updateProxies(), which refreshes every
 * registered panel. Each panel builds its widgets on the first updateProxy call and, on every
 * call, copies the fields and their min/max/step bounds into the checkboxes and spinners. User
 * edits flow back through listeners into those setters; an updating flag stops the panel's own
 * refresh writes from being fed back as edits.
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

public class UltimaCutJobSetting extends AbstractCutterSetting
{
    public boolean manualTargeting;

    public boolean laserPlotting;

    public int speed;

    /**
     * Together with speedMax and speedIncrement, this bound is copied onto the speed spinner model
     * on every proxy update, so it limits what the user can pick (10 to 100 in steps of 1 by
     * default).
     */
    private int speedMin;

    private int speedMax;

    private int speedIncrement;

    public int force;

    /**
     * Force bounds default to 20 to 450 in steps of 1 and are applied to the force spinner the
     * same way as the speed bounds.
     */
    private int forceMin;

    private int forceMax;

    private int forceIncrement;

    public double acceleration;

    /**
     * Acceleration bounds are doubles, 0.1 to 2.5 in steps of 0.1 by default, so the spinner moves
     * in tenths.
     */
    private double accelMin;

    private double accelMax;

    private double accelIncrement;

    public boolean Pattern;

    /**
     * Twenty entries, zero-filled when allocated by the constructors.
     */
    public double[] PatternDef;

    public int Tool;

    public boolean PatternSpreading;

    public boolean UseCutterDefault;

    /**
     * Sets the defaults that the public constructor relies on; chaining through this() means the
     * min/max/step bounds are always set before any panel reads them.
     */
    private UltimaCutJobSetting()
    {
        super();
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
        PatternDef = new double[20];
        Pattern = false;
        Tool = 0;
        PatternSpreading = false;
        UseCutterDefault = false;
    }

    /**
     * Speed, force and acceleration are stored as given, with no clamping to the default bounds
     * set by this().
     */
    public UltimaCutJobSetting(boolean manualTarget, 
            boolean laserPlot,
            int speed, 
            int force,
            double accel)
    {
        this();
        
        this.manualTargeting = manualTarget;
        this.laserPlotting = laserPlot;
        this.speed = speed;
        this.force = force;
        this.acceleration = accel;
        PatternDef = new double[20];
        Pattern = false;
        Tool = 0;
        PatternSpreading = false;
        UseCutterDefault = false;
    }

    /**
     * Each value setter and the two constraint setters share this shape: if queueActiveMethod
     * returns true, the message has been taken and its performAction calls this same setter again,
     * so the method returns at once; only when it returns false does the body assign the field and
     * refresh the panels.
     */
    private void setManualTargeting(final boolean manual)
    {
        if (activeDelegate.queueActiveMethod(new IActiveMessage()
        {
            public void performAction()
            {
                setManualTargeting(manual);
            }
        })) return;

        this.manualTargeting = manual;
        // Refreshing the proxies re-enters ConfigurationProxy.updateProxy, whose updating flag
        // keeps the widget writes from calling the setters again.
        proxyManager.updateProxies();
    }

    private void setLaserPlotting(final boolean laserplot)
    {
        if (activeDelegate.queueActiveMethod(new IActiveMessage()
        {
            public void performAction()
            {
                setLaserPlotting(laserplot);
            }
        })) return;
        this.laserPlotting = laserplot;
        proxyManager.updateProxies();
    }

    private void setSpeed(final int speed)
    {
        if (activeDelegate.queueActiveMethod(new IActiveMessage()
        {
            public void performAction()
            {
                setSpeed(speed);
            }
        })) return;
        this.speed = speed;
        proxyManager.updateProxies();
    }

    /**
     * The new bounds reach the spinner on the next updateProxy; for example (10, 50, 5) lets the
     * user step 10, 15, 20 up to 50. The stored speed itself is left unchanged.
     */
    public void setSpeedConstraints(final int min, final int max, final int increment)
    {
        if (activeDelegate.queueActiveMethod(new IActiveMessage()
        {
            public void performAction()
            {
                setSpeedConstraints(min, max, increment);
            }
        })) return;
        this.speedMin = min;
        this.speedMax = max;
        this.speedIncrement = increment;
        proxyManager.updateProxies();
    }

    private void setForce(final int force)
    {
        if (activeDelegate.queueActiveMethod(new IActiveMessage()
        {
            public void performAction()
            {
                setForce(force);
            }
        })) return;
        this.force = force;
        proxyManager.updateProxies();
    }

    public void setForceConstraints(final int min, final int max, final int increment)
    {
        if (activeDelegate.queueActiveMethod(new IActiveMessage()
        {
            public void performAction()
            {
                setForceConstraints(min, max, increment);
            }
        })) return;
        this.forceMin = min;
        this.forceMax = max;
        this.forceIncrement = increment;
        proxyManager.updateProxies();
    }

    private void setAcceleration(final double accel)
    {
        if (activeDelegate.queueActiveMethod(new IActiveMessage()
        {
            public void performAction()
            {
                setAcceleration(accel);
            }
        })) return;
        this.acceleration = accel;
        proxyManager.updateProxies();
    }

    /**
     * Unlike the setters above, this assigns on the calling thread without going through
     * activeDelegate.
     */
    public void setName(final String name)
    {
        this.settingName = name;
        proxyManager.updateProxies();
    }

    /**
     * The property and type arguments are not used; each call makes a new panel and registers it
     * with proxyManager, which returns it as the component.
     */
    public JComponent createProxy(UIProperty property, UIType type)
    {
        return proxyManager.addProxy(new ConfigurationProxy());
    }

    private class ConfigurationProxy
            extends JPanel
            implements ActionListener, FocusListener, ChangeListener, IVisualProxy
    {
        /**
         * Becomes true once the widget tree is built, so later updateProxy calls only refresh
         * values.
         */
        private boolean constructed = false;

        /**
         * True while updateProxy writes into the widgets; the listeners return early so that these
         * programmatic changes are not taken as user edits that would call a setter and trigger
         * another refresh.
         */
        private boolean updating = false;

        private JTextField nameField;

        private JCheckBox manualTargetBox;

        private JCheckBox laserBox;

        private JSpinner speedSpinner;

        private JSpinner forceSpinner;

        private JSpinner accelSpinner;

        /**
         * Limits the select-all behaviour to the first time the name field gains focus.
         */
        private boolean firstTime = true;

        private JButton calibrateButton;
        
        private JComboBox toolCombo;        
        
        private JCheckBox patternCheck;
        
        private JCheckBox useDefaultCheck;
        
        private CompTitledPane useDefaultFrame;

        public JComponent getComponent()
        {
            return this;
        }

        /**
         * The argument is ignored; the values come from the enclosing setting's fields. Widgets
         * are created only on the first call, then every call pushes the current values and bounds
         * into them.
         */
        public void updateProxy(Object object)
        {
            updating = true;

            if (!constructed)
            {
                this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
                this.setOpaque(false);
                nameField = new JTextField();
                // Keeps settingName in step with the text as it is typed, rather than waiting for
                // focus loss.
                nameField.getDocument().addDocumentListener(new LabelListener());
                nameField.addFocusListener(this);
                JLabel nameLabel = new JLabel(UltimaCutter.getString("name"));
                JPanel nameHolder = new JPanel();
                nameHolder.setOpaque(false);
                nameHolder.setLayout(new BorderLayout());
                nameHolder.add(nameLabel, BorderLayout.WEST);
                nameHolder.add(nameField, BorderLayout.CENTER);
                this.add(nameHolder);

                JPanel holder = new JPanel();
                holder.setBorder(getTitledBorder(UltimaCutter.getString("settings")));
                holder.setLayout(new SpringLayout());
                holder.setOpaque(false);
                
                JPanel holder2 = new JPanel();
                holder2.setLayout(new SpringLayout());
                holder2.setOpaque(false);

                JPanel peripheralHolder = new JPanel();
                peripheralHolder.setLayout(new SpringLayout());
                peripheralHolder.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
                
                manualTargetBox = new JCheckBox();
                manualTargetBox.addActionListener(this);
                JLabel manualTargetLabel = new JLabel(
                        UltimaCutter.getString("setting_manualtargeting_name"));

                laserBox = new JCheckBox();
                laserBox.addActionListener(this);
                JLabel laserLabel = new JLabel(UltimaCutter
                        .getString("setting_laserbeamplotting_name"));

                // These initial values and bounds are placeholders; the block after construction
                // replaces them with speed, speedMin, speedMax and speedIncrement.
                SpinnerNumberModel speedModel = new SpinnerNumberModel(100, 1, 1000, 1);
                speedSpinner = new JSpinner(speedModel);
                speedSpinner.addChangeListener(this);
                JLabel speedLabel = new JLabel(UltimaCutter.getString("setting_speed_name"));

                SpinnerNumberModel forceModel = new SpinnerNumberModel(20, 20, 600, 1);
                forceSpinner = new JSpinner(forceModel);
                forceSpinner.addChangeListener(this);
                JLabel forceLabel = new JLabel(UltimaCutter.getString("setting_force_name"));

                // With default bounds, the range 1 to 8 in steps of 1 is replaced below by 0.1 to
                // 2.5 in steps of 0.1.
                SpinnerNumberModel accelModel = new SpinnerNumberModel(1d, 1d, 8d, 1d);
                accelSpinner = new JSpinner(accelModel);
                accelSpinner.addChangeListener(this);
                JLabel accelLabel = new JLabel(UltimaCutter.getString("setting_acceleration_name"));

                // set up pattern selection for the settings
                // First the calibration button
                calibrateButton = 
                    new JButton(UltimaCutter.getString("setting_configure_patterns"));
                calibrateButton.addActionListener(this);
                
                // Then the checkbox for the custom pattern
                patternCheck = new JCheckBox(UltimaCutter.getString("setting_custom_pattern"));
                patternCheck.addActionListener(this);
                patternCheck.setToolTipText(UltimaCutter.getString("setting_custom_pattern_tip"));
                // The pattern checkbox and button state are read from Pattern only here, at
                // construction; later updateProxy calls do not refresh them.
                patternCheck.setSelected(Pattern);
                calibrateButton.setEnabled(Pattern);
                
                // Add the checkbox and the calibration button to the pane
                peripheralHolder.add(patternCheck);
                peripheralHolder.add(calibrateButton);                
                // The pattern checkbox and button are laid out as a 2 by 1 grid, with the checkbox
                // above the button.
                LayoutUtil.makeCompactGrid(peripheralHolder, 2, 1, 5, 5, 3, 3);                
                
                
                // Add all this stuff to the holder and layout
                holder.add(manualTargetLabel);
                // The add order matters: each label is followed by its control, giving ten
                // components that fill the 5 by 2 grid row by row.
                holder.add(manualTargetBox);
                holder.add(laserLabel);
                holder.add(laserBox);                
                holder.add(speedLabel);
                holder.add(speedSpinner);
                holder.add(forceLabel);
                holder.add(forceSpinner);
                holder.add(accelLabel);
                holder.add(accelSpinner);
                LayoutUtil.makeCompactGrid(holder, 5, 2, 5, 5, 3, 3);

                holder2.add(holder);
                holder2.add(peripheralHolder);
                LayoutUtil.makeCompactGrid(holder2, 2, 1, 5, 5, 3, 3);
                
                
                this.add(Box.createVerticalStrut(5));
                this.add(holder2);
                constructed = true;
            }

            // setText fires document events, so LabelListener writes the same text back into
            // settingName.
            nameField.setText(settingName);

            manualTargetBox.setSelected(manualTargeting);
            laserBox.setSelected(laserPlotting);

            SpinnerNumberModel model = (SpinnerNumberModel) speedSpinner.getModel();
            // The value is set before the bounds; SpinnerNumberModel does not reject a value
            // outside its current range. Each of these calls fires ChangeEvents, which
            // stateChanged ignores because updating is true.
            model.setValue(new Integer(speed));
            model.setMinimum(new Integer(speedMin));
            model.setMaximum(new Integer(speedMax));
            model.setStepSize(new Integer(speedIncrement));
            
            model = (SpinnerNumberModel) forceSpinner.getModel();
            model.setValue(new Integer(force));
            model.setMinimum(new Integer(forceMin));
            model.setMaximum(new Integer(forceMax));
            model.setStepSize(new Integer(forceIncrement));
            
            model = (SpinnerNumberModel) accelSpinner.getModel();
            model.setValue(new Double(acceleration));
            model.setMinimum(new Double(accelMin));
            model.setMaximum(new Double(accelMax));
            model.setStepSize(new Double(accelIncrement));            
            
            updating = false;
        }

        /**
         * The two setting checkboxes go through their setters; the pattern checkbox instead
         * assigns Pattern directly and enables the calibration button only while it is checked,
         * with no proxy refresh.
         */
        public void actionPerformed(ActionEvent evt)
        {
            if (updating) return;
            if (evt.getSource() == manualTargetBox)
            {
                setManualTargeting(manualTargetBox.isSelected());
            }
            else if (evt.getSource() == laserBox)
            {
                setLaserPlotting(laserBox.isSelected());
            }
            if (evt.getSource() == patternCheck)
            {
                Pattern = patternCheck.isSelected();
                calibrateButton.setEnabled(Pattern);               
            } 
        }

        /**
         * The casts match the wrapper types the models hold: Integer for speed and force, and
         * Double for acceleration, because the models were built and refreshed with those types.
         */
        public void stateChanged(ChangeEvent evt)
        {
            if (updating) return;
            if (evt.getSource() == speedSpinner)
            {
                setSpeed(((Integer) speedSpinner.getValue()).intValue());
            }
            else if (evt.getSource() == forceSpinner)
            {
                setForce(((Integer) forceSpinner.getValue()).intValue());
            }
            else if (evt.getSource() == accelSpinner)
            {
                setAcceleration(((Double) accelSpinner.getValue()).doubleValue());
            }
        }

        public void focusGained(FocusEvent evt)
        {
            // Selecting everything on the first focus lets the user overwrite the initial
            // "Default" name by typing.
            if (evt.getSource() == nameField && firstTime)
            {
                nameField.selectAll();
                firstTime = false;
            }
        }

        public void focusLost(FocusEvent evt)
        {

        }

        /**
         * Gives an etched, titled frame with 5 pixels of inner padding on each side.
         */
        private Border getTitledBorder(String title)
        {
            return BorderFactory.createCompoundBorder(new TitledBorder(
                    BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), title),
                    BorderFactory.createEmptyBorder(5, 5, 5, 5));
        }

        /**
         * Every insert, remove or attribute change copies the whole field text into settingName on
         * the calling thread, with no proxy refresh, so other open panels show the new name only
         * after their next updateProxy.
         */
        private class LabelListener implements DocumentListener
        {
            public void insertUpdate(DocumentEvent evt)
            {
                UltimaCutJobSetting.this.settingName = nameField.getText();
            }

            public void removeUpdate(DocumentEvent evt)
            {
                UltimaCutJobSetting.this.settingName = nameField.getText();
            }

            public void changedUpdate(DocumentEvent evt)
            {
                UltimaCutJobSetting.this.settingName = nameField.getText();
            }
        }
    }
}
