/*
 * Holds one layer's cut parameters and builds a Swing editor for them. The parameters are speed,
 * force, acceleration, blade offset, tool, a custom-pattern flag and a use-cutter-defaults flag.
 * The value and constraint setters go through activeDelegate: if queueActiveMethod accepts the
 * message they return at once, and the queued message later calls the same method again; otherwise
 * they store the value and call proxyManager.updateProxies. Each editor is a ConfigurationProxy
 * registered in createProxy. It builds its widgets on the first updateProxy and reloads the fields
 * and limits into its spinners on every later one. Spinner edits go back through the private
 * setters, while name, tool, pattern and defaults choices are written straight into the fields.
 */
package onyx.cutters.mutohscpro;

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
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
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

public class ValueCutCutLayerSetting extends AbstractCutterSetting {
    public int speed;
    /**
     * Minimum, maximum and step for the speed spinner; updateProxy copies all three into the
     * spinner model on every call, so setSpeedConstraints changes what the user can pick.
     */
    private int speedMin;
    private int speedMax;
    private int speedIncrement;
    public int force;
    /**
     * Force limits and step, handled the same way as the speed ones.
     */
    private int forceMin;
    private int forceMax;
    private int forceIncrement;
    public double acceleration;
    /**
     * Acceleration limits and step; no public setter changes them, so they keep the constructor
     * values.
     */
    private double accelMin;
    private double accelMax;
    private double accelIncrement;
    public double offset;
    /**
     * Offset limits and step, also fixed at the constructor values.
     */
    private double offsetMin;
    private double offsetMax;
    private double offsetIncrement;
    public boolean Pattern;
    /**
     * Custom pattern values; this file only allocates the 20 slots, all 0.0, and never indexes
     * into them.
     */
    public double PatternDef[];
    /**
     * Index into toolCombo's item order: 0 to 4 are the five cap colours and 5 is the pen;
     * actionPerformed maps it to a preset offset.
     */
    public int Tool;
    public boolean PatternSpreading;
    /**
     * When true, handleDefaults disables the speed, force, acceleration, tool and offset controls,
     * while the pattern check and button stay usable.
     */
    public boolean UseCutterDefault;

    /**
     * Sets the name and built-in limits shared by both constructors; the public constructor calls
     * this first and then supplies the actual values.
     */
    private ValueCutCutLayerSetting() {
        initTransients();
        settingName = "Default";
        speedMin = 3;
        speedMax = 153;
        speedIncrement = 1;
        forceMin = 5;
        forceMax = 600;
        forceIncrement = 1;
        accelMin = 0.15;
        accelMax = 4.2;
        accelIncrement = 0.1;
        // The float literals widen to exact doubles, so offset runs from 0.0 to 1.0 in steps of
        // 0.025, which gives 41 positions.
        offsetMin = 0.0f;
        offsetMax = 1.0f;
        offsetIncrement = 0.025;
        PatternDef = new double[20]; // Defaults to a small array!!
        Pattern = false;
        Tool = 0;
        PatternSpreading = false;
        UseCutterDefault = false;
    }

    /**
     * Speed, force and acceleration are stored as given, without checking them against the min/max
     * fields; the limits act only through the spinner models. Offset starts at 0.25, the same
     * preset the tool switch gives index 0.
     */
    public ValueCutCutLayerSetting(int speed, int force, double acceleration) {
        this();
        this.speed = speed;
        this.force = force;
        this.acceleration = acceleration;
        this.offset = 0.25f;
        // Allocates the pattern array again and repeats the flag values from the private
        // constructor, so the state ends up the same either way.
        PatternDef = new double[20]; // Defaults to a small array!!
        Pattern = false;
        Tool = 0;
        PatternSpreading = false;
        UseCutterDefault = false;
    }

    /**
     * If queueActiveMethod takes the message, this returns, and the queued performAction calls
     * setSpeed again with the captured value; only a call that is not queued reaches the
     * assignment below.
     */
    private void setSpeed(final int _spd) {
        if (activeDelegate.queueActiveMethod(new IActiveMessage() {
            public void performAction() {
                setSpeed(_spd);
            }
        })) {
            return;
        }

        // updateProxies asks the proxy manager to refresh its views; the updating flag in each
        // panel stops the resulting spinner events from calling this setter again.
        speed = _spd;
        proxyManager.updateProxies();
    }

    /**
     * Public so the owning cutter can narrow the limits after construction, as ValueCutCutter does
     * with 1 to 100, step 1; panels pick up the new limits when they next reload.
     */
    public void setSpeedConstraints(final int min, final int max, final int increment) {
        if (activeDelegate.queueActiveMethod(new IActiveMessage() {
            public void performAction() {
                setSpeedConstraints(min, max, increment);
            }
        })) {
            return;
        }

        speedMin = min;
        speedMax = max;
        speedIncrement = increment;
        proxyManager.updateProxies();
    }

    /**
     * Same queue-or-apply pattern as setSpeed, reached from the force spinner.
     */
    private void setForce(final int _force) {
        if (activeDelegate.queueActiveMethod(new IActiveMessage() {
            public void performAction() {
                setForce(_force);
            }
        })) {
            return;
        }

        force = _force;
        proxyManager.updateProxies();
    }

    /**
     * Same as setSpeedConstraints, but for force; ValueCutCutter sets 20 to 450, step 1.
     */
    public void setForceConstraints(final int min, final int max, final int increment) {
        if (activeDelegate.queueActiveMethod(new IActiveMessage() {
            public void performAction() {
                setForceConstraints(min, max, increment);
            }
        })) {
            return;
        }

        forceMin = min;
        forceMax = max;
        forceIncrement = increment;
        proxyManager.updateProxies();
    }

    private void setAcceleration(final double _acceleration) {
        if (activeDelegate.queueActiveMethod(new IActiveMessage() {
            public void performAction() {
                setAcceleration(_acceleration);
            }
        })) {
            return;
        }

        acceleration = _acceleration;
        proxyManager.updateProxies();
    }

    /**
     * Also reached indirectly when a tool is chosen, because setting offsetSpinner's value fires
     * stateChanged.
     */
    private void setOffset(final double _offset) {
        if (activeDelegate.queueActiveMethod(new IActiveMessage() {
            public void performAction() {
                setOffset(_offset);
            }
        })) {
            return;
        }

        offset = _offset;
        proxyManager.updateProxies();
    }

    /**
     * Unlike the value setters, this writes settingName on the calling thread without going
     * through queueActiveMethod.
     */
    public void setName(String _name) {
        settingName = _name;
        proxyManager.updateProxies();
    }

    /**
     * type and context are ignored; each call creates a new, empty panel and returns what addProxy
     * returns, and the widgets only appear on that panel's first updateProxy.
     */
    public JComponent createProxy(UIProperty type, UIType context) {
        return proxyManager.addProxy(new ConfigurationProxy());
    }

    /**
     * One editor view of the outer setting: it listens to its own controls and writes into the
     * outer instance's fields, so several panels can show the same setting.
     */
    private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, ChangeListener, IVisualProxy {
        /**
         * constructed makes the widget tree build only once; updating is true while updateProxy
         * pushes fields into the spinners, so stateChanged ignores those programmatic changes.
         */
        private boolean constructed = false;
        private boolean updating = false;

        private JTextField nameField;
        private JSpinner speedSpinner;
        private JSpinner forceSpinner;
        private JSpinner accelSpinner;
        private JSpinner offsetSpinner;
        /**
         * Lets focusGained select the whole name only on this panel's first focus, so later clicks
         * place the caret normally.
         */
        private boolean firstTime = true;
        private JButton calibrateButton;
        private JComboBox toolCombo;
        private JCheckBox patternCheck;
        private JCheckBox useDefaultCheck;
        private CompTitledPane useDefaultFrame;

        public ConfigurationProxy() {
            super();
        }

        public JComponent getComponent() {
            return this;
        }

        /**
         * Builds the panel once, then on every call reloads the name and the four spinners from
         * the outer fields. The checkboxes and tool combo read UseCutterDefault, Pattern and Tool
         * only during the build.
         */
        public void updateProxy(Object arg) {
            // Set first so that every change event fired by the model calls below, including those
            // during the build, is ignored by stateChanged.
            updating = true;
            if (constructed == false) {
                this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
                this.setOpaque(false);

                nameField = new JTextField();
                nameField.getDocument().addDocumentListener(new LabelListener());
                nameField.addFocusListener(this);
                JLabel nameLabel = new JLabel(SCPROCutter.getString("name"));
                JPanel namePanel = new JPanel();
                namePanel.setOpaque(false);
                namePanel.setLayout(new BorderLayout());
                namePanel.add(nameLabel, BorderLayout.WEST);
                namePanel.add(nameField, BorderLayout.CENTER);
                this.add(namePanel);

                useDefaultCheck = new JCheckBox(SCPROCutter.getString("use_cutter_defaults"));
                useDefaultCheck.addActionListener(this);
                useDefaultCheck.setToolTipText(SCPROCutter.getString("setting_custom_pattern_tip"));
                useDefaultCheck.setSelected(UseCutterDefault);
                useDefaultFrame = new CompTitledPane(useDefaultCheck);
                JPanel settingsPanel = new JPanel();
                settingsPanel.setLayout(new SpringLayout());
                settingsPanel.setOpaque(false);
                JPanel combinedPanel = new JPanel();
                combinedPanel.setBorder(getTitledBorder(SCPROCutter.getString("settings")));
                combinedPanel.setLayout(new SpringLayout());
                combinedPanel.setOpaque(false);
                JPanel misc = new JPanel();
                misc.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
                misc.setLayout(new SpringLayout());
                misc.setOpaque(false);
                JPanel calPanel = new JPanel();
                calPanel.setLayout(new SpringLayout());
                calPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

                // The starting numbers in these four models are replaced later in this same call
                // by the setting's own value, minimum, maximum and step.
                SpinnerModel speedModel = new SpinnerNumberModel(100, 100, 1000, 1);
                speedSpinner = new JSpinner(speedModel);
                speedSpinner.addChangeListener(this);
                JLabel speedLabel = new JLabel(SCPROCutter.getString("setting_speed_name"));

                SpinnerModel forceModel = new SpinnerNumberModel(20, 5, 600, 1);
                forceSpinner = new JSpinner(forceModel);
                forceSpinner.addChangeListener(this);
                JLabel forceLabel = new JLabel(SCPROCutter.getString("setting_force_name"));

                SpinnerModel accelModel = new SpinnerNumberModel(1.0, 1.0, 8.0, 1.0);
                accelSpinner = new JSpinner(accelModel);
                accelSpinner.addChangeListener(this);
                JLabel accelLabel = new JLabel(SCPROCutter.getString("setting_acceleration_name"));

                SpinnerModel offsetModel = new SpinnerNumberModel(1.0, 1.0, 8.0, 1.0);
                offsetSpinner = new JSpinner(offsetModel);
                offsetSpinner.addChangeListener(this);
                JLabel offsetLabel = new JLabel(SCPROCutter.getString("setting_offset_name"));

                calibrateButton = new JButton(SCPROCutter.getString("setting_configure_patterns"));
                calibrateButton.addActionListener(this);

                JLabel toolLabel = new JLabel(SCPROCutter.getString("setting_tool"));
                toolCombo = new JComboBox();
                toolCombo.addItem(SCPROCutter.getString("setting_cutter_red_cap"));
                toolCombo.addItem(SCPROCutter.getString("setting_cutter_green_cap"));
                toolCombo.addItem(SCPROCutter.getString("setting_cutter_blue_cap"));
                toolCombo.addItem(SCPROCutter.getString("setting_cutter_black_cap"));
                toolCombo.addItem(SCPROCutter.getString("setting_cutter_yellow_cap"));
                toolCombo.addItem(SCPROCutter.getString("setting_pen"));
                toolCombo.setEditable(false);
                toolCombo.addActionListener(this);
                // Tool indexes the items in the order they were added; JComboBox.setSelectedIndex
                // throws IllegalArgumentException for an index outside -1 to 5.
                toolCombo.setSelectedIndex(Tool);

                patternCheck = new JCheckBox(SCPROCutter.getString("setting_custom_pattern"));
                patternCheck.addActionListener(this);
                patternCheck.setToolTipText(SCPROCutter.getString("setting_custom_pattern_tip"));
                patternCheck.setSelected(Pattern);
                // The pattern button is enabled only while a custom pattern is selected, and
                // actionPerformed keeps the two in step.
                calibrateButton.setEnabled(Pattern);

                calPanel.add(patternCheck);
                calPanel.add(calibrateButton);
                LayoutUtil.makeCompactGrid(calPanel, 2, 1, 5, 5, 3, 3);
                settingsPanel.add(speedLabel);
                settingsPanel.add(speedSpinner);
                settingsPanel.add(forceLabel);
                settingsPanel.add(forceSpinner);
                settingsPanel.add(accelLabel);
                settingsPanel.add(accelSpinner);
                settingsPanel.add(toolLabel);
                settingsPanel.add(toolCombo);
                settingsPanel.add(offsetLabel);
                settingsPanel.add(offsetSpinner);
                LayoutUtil.makeCompactGrid(settingsPanel, 5, 2, 5, 5, 3, 3);
                useDefaultFrame.getContentPane().add(settingsPanel);
                combinedPanel.add(useDefaultFrame);
                combinedPanel.add(calPanel);

                LayoutUtil.makeCompactGrid(combinedPanel, 2, 1, 5, 5, 3, 3);
                this.add(Box.createVerticalStrut(5));
                this.add(combinedPanel);

                this.add(Box.createVerticalStrut(5));

                // Applies the current UseCutterDefault to the new controls before the panel counts
                // as built.
                handleDefaults();
                constructed = true;
            }

            nameField.setText(settingName);
            SpinnerNumberModel speedModel = (SpinnerNumberModel) speedSpinner.getModel();
            // The value is set before the limits. SpinnerNumberModel.setValue does no bounds
            // checking, so a value outside the model's current range is accepted and then enclosed
            // by the limits that follow.
            speedModel.setValue(new Integer(speed));
            speedModel.setMinimum(new Integer(speedMin));
            speedModel.setMaximum(new Integer(speedMax));
            speedModel.setStepSize(new Integer(speedIncrement));

            SpinnerNumberModel forceModel = (SpinnerNumberModel) forceSpinner.getModel();
            forceModel.setValue(new Integer(force));
            forceModel.setMinimum(new Integer(forceMin));
            forceModel.setMaximum(new Integer(forceMax));
            forceModel.setStepSize(new Integer(forceIncrement));

            SpinnerNumberModel accelModel = (SpinnerNumberModel) accelSpinner.getModel();
            // Double objects are used to match the Double model; this Integer or Double choice for
            // each spinner is what the casts in stateChanged depend on.
            accelModel.setValue(new Double(acceleration));
            accelModel.setMinimum(new Double(accelMin));
            accelModel.setMaximum(new Double(accelMax));
            accelModel.setStepSize(new Double(accelIncrement));

            SpinnerNumberModel offsetModel = (SpinnerNumberModel) offsetSpinner.getModel();
            // For example, offset 0.25 is accepted against the initial 1.0 to 8.0 model, and the
            // following calls then set 0.0 to 1.0 with step 0.025.
            offsetModel.setValue(new Double(offset));
            offsetModel.setMinimum(new Double(offsetMin));
            offsetModel.setMaximum(new Double(offsetMax));
            offsetModel.setStepSize(new Double(offsetIncrement));

            // Cleared only at the end: if a call above threw, the flag would stay true and this
            // panel would stop forwarding spinner edits.
            updating = false;
        }

        /**
         * Reads the outer flag each time, so it must run after UseCutterDefault is assigned.
         */
        private void handleDefaults() {
            speedSpinner.setEnabled(!UseCutterDefault);
            forceSpinner.setEnabled(!UseCutterDefault);
            accelSpinner.setEnabled(!UseCutterDefault);
            toolCombo.setEnabled(!UseCutterDefault);
            offsetSpinner.setEnabled(!UseCutterDefault);
        }

        /**
         * Sends each spinner to its setter; the casts hold because speed and force models carry
         * Integer values and acceleration and offset models carry Double values.
         */
        public void stateChanged(ChangeEvent e) {
            if (updating)
                return;

            if (e.getSource() == speedSpinner) {
                setSpeed((Integer) speedSpinner.getValue());
            } else if (e.getSource() == forceSpinner) {
                setForce((Integer) forceSpinner.getValue());
            } else if (e.getSource() == accelSpinner) {
                setAcceleration((Double) accelSpinner.getValue());
            } else if (e.getSource() == offsetSpinner) {
                setOffset((Double) offsetSpinner.getValue());
            }
        }

        /**
         * Handles the pattern button, tool combo and the two checkboxes. Here Tool, Pattern and
         * UseCutterDefault are assigned directly, without queueActiveMethod or updateProxies, so
         * other open panels keep their old controls.
         */
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == calibrateButton) {
                // Gives the dialog this panel and the outer setting instance.
                ValueCutLineTypeDialog dlg = new ValueCutLineTypeDialog(this, true, ValueCutCutLayerSetting.this);
                dlg.setVisible(true);
            } else if (e.getSource() == toolCombo) {
                Tool = toolCombo.getSelectedIndex();
                // Each tool gets a preset offset through offsetSpinner.setValue, which fires
                // stateChanged and so reaches setOffset; for example, index 3 gives 0.175 and
                // index 5 gives 0.0, all within the 0.0 to 1.0 range.
                switch (Tool) {
                    case 0:
                        offsetSpinner.setValue(0.25);
                        break; // Red Cap
                    case 1:
                        offsetSpinner.setValue(0.5);
                        break; // Green Cap
                    case 2:
                        offsetSpinner.setValue(0.25);
                        break; // Blue Cap
                    case 3:
                        offsetSpinner.setValue(0.175);
                        break; // Black Cap
                    case 4:
                        offsetSpinner.setValue(0.25);
                        break; // Yellow Cap
                    case 5:
                        offsetSpinner.setValue(0.0);
                        break; // Pen
                }
            } else if (e.getSource() == patternCheck) {
                Pattern = patternCheck.isSelected();
                calibrateButton.setEnabled(Pattern);
            } else if (e.getSource() == useDefaultCheck) {
                // Toggling re-runs handleDefaults straight away, so the value controls lock or
                // unlock as soon as the box changes.
                UseCutterDefault = useDefaultCheck.isSelected();
                handleDefaults();
            }
        }

        public void focusGained(FocusEvent e) {
            if (e.getSource() == nameField && firstTime) {
                nameField.selectAll();
                firstTime = false;
            }
        }

        /**
         * Nothing to do here: LabelListener already saves the name on every edit.
         */
        public void focusLost(FocusEvent e) {
        }

        /**
         * Copies the whole field text into settingName on every insert, removal or attribute
         * change, without queueActiveMethod or updateProxies; updateProxy's setText also fires it
         * and writes the same name back.
         */
        private class LabelListener implements DocumentListener {
            public void insertUpdate(DocumentEvent e) {
                settingName = nameField.getText();
            }

            public void removeUpdate(DocumentEvent e) {
                settingName = nameField.getText();
            }

            public void changedUpdate(DocumentEvent e) {
                settingName = nameField.getText();
            }
        }

        /**
         * An etched titled frame with 5 pixels of inner padding, used around the combined settings
         * group.
         */
        private Border getTitledBorder(String text) {
            return BorderFactory.createCompoundBorder(
                    BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), text),
                    BorderFactory.createEmptyBorder(5, 5, 5, 5));
        }
    }

}
