/*
 * Holds one AXYZ layer's cutting values (tool number, spindle speed, feed speed, plunge speed and
 * depth adjustment) as public fields with fixed ranges, and lets the user edit them through Swing
 * panels. createProxy registers a new ConfigurationProxy with the proxy manager. Each proxy builds
 * its widgets on its first updateProxy call, and on every call it copies the fields into its
 * spinner models. Spinner changes and name-field edits write straight back into the shared fields,
 * while setName goes through the active delegate and then asks the proxy manager to update its
 * proxies. The updating flag keeps a proxy's own refresh from being taken as a user edit.
 */
package onyx.cutters.axyz;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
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

/**
 * Per-layer settings for the AXYZ cutter: tool number, spindle speed, feed
 * speed, plunge speed and depth adjustment.
 */
@LanguageResourceKey("cutters/axyz")
public class AXYZCutLayerSetting extends AbstractCutterSetting {

    /**
     * The min and max fields are read only when a proxy builds its spinner models, where they
     * become the spinner bounds.
     */
    private int spindleSpeedMin;
    private int spindleSpeedMax;
    public int spindleSpeedValue;

    private int feedSpeedMin;
    private int feedSpeedMax;
    public int feedSpeedValue;

    private int plungeSpeedMin;
    private int plungeSpeedMax;
    public int plungeSpeedValue;

    private double depthAdjustMin;
    private double depthAdjustMax;
    public double depthAdjustValue;

    public String toolName;
    public int toolSelected;
    private int toolNumberMin;
    private int toolNumberMax;

    public boolean cuttingTool;

    /**
     * Fills in every range and starting value. settingName comes from the localized "default" key,
     * which getString looks up against the runtime class.
     */
    public AXYZCutLayerSetting() {
        super();
        initTransients();
        settingName = getString("default");

        toolSelected = 1;
        toolNumberMin = 1;
        toolNumberMax = 999;

        spindleSpeedMin = 100;
        spindleSpeedMax = 40000;
        spindleSpeedValue = 23000;

        feedSpeedMin = 1;
        feedSpeedMax = 2000;
        feedSpeedValue = 150;

        plungeSpeedMin = 1;
        plungeSpeedMax = 500;
        plungeSpeedValue = 150;

        depthAdjustMin = -0.05;
        depthAdjustMax = 0.05;
        depthAdjustValue = 0.0;
    }

    /**
     * Starts from the no-argument defaults, including the ranges and the localized name, then
     * overrides the five values without clamping them. A value outside its range, such as a
     * spindleSpeed of 50 against the minimum of 100, makes the SpinnerNumberModel constructor
     * throw IllegalArgumentException when a proxy first builds its widgets.
     */
    public AXYZCutLayerSetting(int spindleSpeed, int feedSpeed, int plungeSpeed,
            double depthAdjustSetting, int toolSelected) {
        this();
        spindleSpeedValue = spindleSpeed;
        feedSpeedValue = feedSpeed;
        plungeSpeedValue = plungeSpeed;
        depthAdjustValue = depthAdjustSetting;

        this.toolSelected = toolSelected;
    }

    public void setName(final String name) {

        // When queueActiveMethod returns true, this call returns at once, and the queued message's
        // performAction repeats setName with the same name. Only a pass that gets false assigns
        // the name and updates the proxies.
        if (activeDelegate.queueActiveMethod(new IActiveMessage() {

            public void performAction() {
                setName(name);
            }
        }))
            return;

        settingName = name;
        proxyManager.updateProxies();
    }

    /**
     * property and type are ignored. Each call hands a new ConfigurationProxy, which has no
     * widgets yet, to the proxy manager and returns what addProxy returns. The panel gets its
     * contents only when updateProxy runs on it.
     */
    public JComponent createProxy(UIProperty property, UIType type) {
        return proxyManager.addProxy(new ConfigurationProxy());
    }

    /**
     * One editing panel bound to the enclosing setting's fields. It listens to its own spinners
     * and name field and copies each edit straight into those fields.
     */
    private class ConfigurationProxy extends JPanel implements ActionListener,
            FocusListener, ChangeListener, IVisualProxy {

        boolean constructed = false;
        JSpinner toolNumberSpinner;
        SpinnerNumberModel toolNumberModel;

        JSpinner spindleSpeedSpinner;
        SpinnerNumberModel spindleSpeedModel;

        JSpinner feedSpeedSpinner;
        SpinnerNumberModel feedSpeedModel;

        JSpinner plungeSpeedSpinner;
        SpinnerNumberModel plungeSpeedModel;

        JSpinner depthAdjustSpinner;
        SpinnerNumberModel depthAdjustModel;

        JTextField nameField;

        /**
         * Lets focusGained select the name text only the first time this panel's name field gains
         * focus.
         */
        private boolean firstTime = true;
        /**
         * True while updateProxy runs, so stateChanged ignores the change events that the model
         * setValue calls fire.
         */
        private boolean updating;

        public JComponent getComponent() {
            return this;
        }

        public void updateProxy(Object propertyValue) {

            // Set before anything else so that the setValue calls further down, which notify
            // stateChanged, are not copied back into the fields.
            updating = true;

            // The widgets are built once per proxy, and later calls go straight to the refresh.
            // The models are created from the current fields and bounds, so each value must
            // already lie within its bounds.
            if (!constructed) {
                setLayout(new BorderLayout());
                setOpaque(false);

                JLabel nameLabel = new JLabel(getString("name"));
                nameField = new JTextField();
                // Every change to the text, whether typed or set by updateProxy, reaches
                // LabelListener. LabelListener writes settingName directly, without setName's
                // queueing or proxy update.
                nameField.getDocument().addDocumentListener(new LabelListener());
                nameField.addFocusListener(this);

                JPanel namePanel = new JPanel();
                namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.X_AXIS));
                namePanel.add(nameLabel);
                namePanel.add(Box.createHorizontalStrut(5));
                namePanel.add(nameField);

                JLabel toolNumberLabel = new JLabel(
                        getString("tool_number"));
                // The tool number steps by 1 within 1..999.
                toolNumberModel = new SpinnerNumberModel(toolSelected,
                        toolNumberMin, toolNumberMax, 1);
                toolNumberSpinner = new JSpinner(toolNumberModel);
                toolNumberSpinner.addChangeListener(this);
                // These are floor sizes: each label is at least 150 by 25 and each spinner at
                // least 100 by 25, and a component grows past that only if it prefers more.
                Dimension labelDim = new Dimension(150, 25);
                Dimension totalDim = new Dimension(100, 25);

                // pack spinners up closer to labels
                Dimension dim = toolNumberLabel.getPreferredSize();
                // dim is one Dimension object reused for every label and spinner below, and each
                // use overwrites both its width and height before the set calls. For example, a
                // label preferring 90 by 16 gets 150 by 25, and one preferring 180 by 16 gets 180
                // by 25.
                dim.width = Math.max(labelDim.width, toolNumberLabel
                        .getPreferredSize().width);
                dim.height = Math.max(labelDim.height, toolNumberLabel
                        .getPreferredSize().height);

                // Giving preferred, minimum and maximum the same size keeps BoxLayout from
                // stretching or shrinking the component, so the horizontal glue after it takes the
                // spare width.
                toolNumberLabel.setPreferredSize(dim);
                toolNumberLabel.setMinimumSize(dim);
                toolNumberLabel.setMaximumSize(dim);
                toolNumberLabel.setSize(dim);

                dim.width = Math.max(totalDim.width, toolNumberSpinner
                        .getPreferredSize().width);
                dim.height = Math.max(totalDim.height, toolNumberSpinner
                        .getPreferredSize().height);

                toolNumberSpinner.setPreferredSize(dim);
                toolNumberSpinner.setMinimumSize(dim);
                toolNumberSpinner.setMaximumSize(dim);
                toolNumberSpinner.setSize(dim);

                JLabel spindleSpeedLabel = new JLabel(
                        getString("spindle_speed"));
                // The spindle speed steps by 1000 within 100..40000. From 39500 the next value
                // would be 40500, past the maximum, so SpinnerNumberModel returns null and the up
                // arrow leaves 39500 in place.
                spindleSpeedModel = new SpinnerNumberModel(spindleSpeedValue,
                        spindleSpeedMin, spindleSpeedMax, 1000);
                spindleSpeedSpinner = new JSpinner(spindleSpeedModel);
                spindleSpeedSpinner.addChangeListener(this);

                // pack spinners up closer to labels
                dim.width = Math.max(labelDim.width, spindleSpeedLabel
                        .getPreferredSize().width);
                // The height floor here comes from totalDim rather than labelDim as for the tool
                // label; both are 25, so the result is the same.
                dim.height = Math.max(totalDim.height, spindleSpeedLabel
                        .getPreferredSize().height);

                spindleSpeedLabel.setPreferredSize(dim);
                spindleSpeedLabel.setMinimumSize(dim);
                spindleSpeedLabel.setMaximumSize(dim);
                spindleSpeedLabel.setSize(dim);

                dim.width = Math.max(totalDim.width, spindleSpeedSpinner
                        .getPreferredSize().width);
                dim.height = Math.max(totalDim.height, spindleSpeedSpinner
                        .getPreferredSize().height);

                spindleSpeedSpinner.setPreferredSize(dim);
                spindleSpeedSpinner.setMinimumSize(dim);
                spindleSpeedSpinner.setMaximumSize(dim);
                spindleSpeedSpinner.setSize(dim);

                JLabel feedSpeedLabel = new JLabel(getString("feed_speed"));
                // The feed speed steps by 10 within 1..2000. The int constructor makes the model
                // hold Integer values, which stateChanged casts to Integer.
                feedSpeedModel = new SpinnerNumberModel(feedSpeedValue,
                        feedSpeedMin, feedSpeedMax, 10);
                feedSpeedSpinner = new JSpinner(feedSpeedModel);
                feedSpeedSpinner.addChangeListener(this);

                // pack spinners up closer to labels
                dim.width = Math.max(labelDim.width, feedSpeedLabel
                        .getPreferredSize().width);
                dim.height = Math.max(totalDim.height, feedSpeedLabel
                        .getPreferredSize().height);

                feedSpeedLabel.setPreferredSize(dim);
                feedSpeedLabel.setMinimumSize(dim);
                feedSpeedLabel.setMaximumSize(dim);
                feedSpeedLabel.setSize(dim);

                dim.width = Math.max(totalDim.width, feedSpeedSpinner
                        .getPreferredSize().width);
                dim.height = Math.max(totalDim.height, feedSpeedSpinner
                        .getPreferredSize().height);

                feedSpeedSpinner.setPreferredSize(dim);
                feedSpeedSpinner.setMinimumSize(dim);
                feedSpeedSpinner.setMaximumSize(dim);
                feedSpeedSpinner.setSize(dim);

                JLabel plungeSpeedLabel = new JLabel(
                        getString("plunge_speed"));
                // The plunge speed steps by 10 within 1..500.
                plungeSpeedModel = new SpinnerNumberModel(plungeSpeedValue,
                        plungeSpeedMin, plungeSpeedMax, 10);
                plungeSpeedSpinner = new JSpinner(plungeSpeedModel);
                plungeSpeedSpinner.addChangeListener(this);

                // pack spinners up closer to labels
                dim.width = Math.max(labelDim.width, plungeSpeedLabel
                        .getPreferredSize().width);
                dim.height = Math.max(totalDim.height, plungeSpeedLabel
                        .getPreferredSize().height);

                plungeSpeedLabel.setPreferredSize(dim);
                plungeSpeedLabel.setMinimumSize(dim);
                plungeSpeedLabel.setMaximumSize(dim);
                plungeSpeedLabel.setSize(dim);

                dim.width = Math.max(totalDim.width, plungeSpeedSpinner
                        .getPreferredSize().width);
                dim.height = Math.max(totalDim.height, plungeSpeedSpinner
                        .getPreferredSize().height);

                plungeSpeedSpinner.setPreferredSize(dim);
                plungeSpeedSpinner.setMinimumSize(dim);
                plungeSpeedSpinner.setMaximumSize(dim);
                plungeSpeedSpinner.setSize(dim);

                JLabel depthAdjustLabel = new JLabel(
                        getString("depth_adjust"));
                // Built with the double constructor, so this model holds Double values, matching
                // the Double cast in stateChanged. Steps of 0.001 between -0.05 and 0.05 give
                // about 100 steps across the range.
                depthAdjustModel = new SpinnerNumberModel(depthAdjustValue,
                        depthAdjustMin, depthAdjustMax, 0.001);
                depthAdjustSpinner = new JSpinner(depthAdjustModel);
                depthAdjustSpinner.addChangeListener(this);

                // pack spinners up closer to labels
                dim.width = Math.max(labelDim.width, depthAdjustLabel
                        .getPreferredSize().width);
                dim.height = Math.max(totalDim.height, depthAdjustLabel
                        .getPreferredSize().height);

                depthAdjustLabel.setPreferredSize(dim);
                depthAdjustLabel.setMinimumSize(dim);
                depthAdjustLabel.setMaximumSize(dim);
                depthAdjustLabel.setSize(dim);

                dim.width = Math.max(totalDim.width, depthAdjustSpinner
                        .getPreferredSize().width);
                dim.height = Math.max(totalDim.height, depthAdjustSpinner
                        .getPreferredSize().height);

                depthAdjustSpinner.setPreferredSize(dim);
                depthAdjustSpinner.setMinimumSize(dim);
                depthAdjustSpinner.setMaximumSize(dim);
                depthAdjustSpinner.setSize(dim);

                JPanel toolNumberPanel = new JPanel();
                toolNumberPanel.setLayout(new BoxLayout(toolNumberPanel,
                        BoxLayout.X_AXIS));
                toolNumberPanel.add(toolNumberLabel);
                toolNumberPanel.add(Box.createHorizontalStrut(5));
                toolNumberPanel.add(toolNumberSpinner);
                toolNumberPanel.add(Box.createHorizontalGlue());

                JPanel spindleSpeedPanel = new JPanel();
                spindleSpeedPanel.setLayout(new BoxLayout(spindleSpeedPanel,
                        BoxLayout.X_AXIS));
                spindleSpeedPanel.add(spindleSpeedLabel);
                spindleSpeedPanel.add(Box.createHorizontalStrut(5));
                spindleSpeedPanel.add(spindleSpeedSpinner, BorderLayout.CENTER);
                spindleSpeedPanel.add(Box.createHorizontalGlue());

                JPanel feedSpeedPanel = new JPanel();
                feedSpeedPanel.setLayout(new BoxLayout(feedSpeedPanel,
                        BoxLayout.X_AXIS));
                feedSpeedPanel.add(feedSpeedLabel);
                feedSpeedPanel.add(Box.createHorizontalStrut(5));
                feedSpeedPanel.add(feedSpeedSpinner);
                feedSpeedPanel.add(Box.createHorizontalGlue());

                JPanel plungeSpeedPanel = new JPanel();
                plungeSpeedPanel.setLayout(new BoxLayout(plungeSpeedPanel,
                        BoxLayout.X_AXIS));
                plungeSpeedPanel.add(plungeSpeedLabel);
                plungeSpeedPanel.add(Box.createHorizontalStrut(5));
                plungeSpeedPanel.add(plungeSpeedSpinner);
                plungeSpeedPanel.add(Box.createHorizontalGlue());

                JPanel depthAdjustPanel = new JPanel();
                depthAdjustPanel.setLayout(new BoxLayout(depthAdjustPanel,
                        BoxLayout.X_AXIS));
                depthAdjustPanel.add(depthAdjustLabel);
                depthAdjustPanel.add(Box.createHorizontalStrut(5));
                depthAdjustPanel.add(depthAdjustSpinner);
                depthAdjustPanel.add(Box.createHorizontalGlue());

                // Stacks the rows top to bottom as tool, feed, spindle, plunge, depth, which is
                // not the order they are built in above. The glue at both ends splits any spare
                // height, so the block stays vertically centred.
                JPanel lowerPanel = new JPanel();
                lowerPanel.setLayout(new BoxLayout(lowerPanel,
                        BoxLayout.Y_AXIS));
                Border paddingBorder = BorderFactory
                        .createEmptyBorder(5, 5, 5, 5);
                // The titled frame is the outside border, and the 5-pixel empty border is the
                // inside one, so the padding sits within the title frame.
                lowerPanel.setBorder(BorderFactory.createCompoundBorder(
                        BorderFactory.createTitledBorder(getString("settings")),
                        paddingBorder));

                lowerPanel.add(Box.createVerticalGlue());
                lowerPanel.add(toolNumberPanel);
                lowerPanel.add(Box.createVerticalStrut(5));
                lowerPanel.add(feedSpeedPanel);
                lowerPanel.add(Box.createVerticalStrut(5));
                lowerPanel.add(spindleSpeedPanel);
                lowerPanel.add(Box.createVerticalStrut(5));
                lowerPanel.add(plungeSpeedPanel);
                lowerPanel.add(Box.createVerticalStrut(5));
                lowerPanel.add(depthAdjustPanel);
                lowerPanel.add(Box.createVerticalGlue());

                add(namePanel, BorderLayout.NORTH);
                add(lowerPanel, BorderLayout.CENTER);
                constructed = true;
            }

            // Runs on every call and replaces whatever the widgets show with the current field
            // values. This setText also triggers LabelListener, which is not guarded by updating
            // and writes the same text back to settingName.
            nameField.setText(settingName);

            // All models are refreshed from the fields.
            toolNumberModel.setValue(toolSelected);
            spindleSpeedModel.setValue(spindleSpeedValue);
            feedSpeedModel.setValue(feedSpeedValue);
            plungeSpeedModel.setValue(plungeSpeedValue);
            depthAdjustModel.setValue(depthAdjustValue);

            // Cleared only after all five models are set, so from here on spinner changes count as
            // user edits.
            updating = false;

        }

        public void focusGained(FocusEvent e) {
            if (firstTime) {
                nameField.selectAll();
                firstTime = false;
            }
        }

        public void focusLost(FocusEvent e) {

        }

        public void actionPerformed(ActionEvent ae) {

        }

        /**
         * Compares the event source with each spinner by identity and copies only that spinner's
         * model value into its field.
         */
        public void stateChanged(ChangeEvent ce) {

            if (updating)
                return;

            if (ce.getSource() == toolNumberSpinner) {
                toolSelected = (Integer) toolNumberModel
                        .getValue();
            }

            if (ce.getSource() == spindleSpeedSpinner) {
                spindleSpeedValue = (Integer) spindleSpeedModel
                        .getValue();
            }

            if (ce.getSource() == feedSpeedSpinner) {
                feedSpeedValue = (Integer) feedSpeedModel.getValue();
            }

            if (ce.getSource() == plungeSpeedSpinner) {
                plungeSpeedValue = (Integer) plungeSpeedModel.getValue();
            }

            if (ce.getSource() == depthAdjustSpinner) {
                depthAdjustValue = (Double) depthAdjustModel.getValue();
            }

        }

        private Border getTitledBorder(String title) {
            return BorderFactory.createCompoundBorder(new TitledBorder(
                    BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
                    title), BorderFactory.createEmptyBorder(5, 5, 5, 5));
        }

        /**
         * Copies the whole text on insert, remove and attribute change alike, so settingName
         * matches the field after each document event.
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
    }

    /**
     * Looks the key up against the runtime class, so a subclass resolves keys against its own
     * class rather than this one.
     */
    private String getString(final String key) {
        return ResourceProvider.Factory.getInstance().getString(this.getClass(),
                key);
    }

}
