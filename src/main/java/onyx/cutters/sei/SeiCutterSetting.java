/*
 * Holds one named cutter setting of knife force, speed and a cut-off-page flag, with default
 * ranges and values, and builds Swing editors for it. Each createProxy call registers a new
 * ConfigurationProxy with proxyManager; the proxy builds its widgets on the first updateProxy and
 * on every update copies the setting's current values into them. User edits flow back through
 * change and document listeners that write straight into the public fields and settingName. The
 * updating flag keeps the proxy's own refresh from being taken as user input.
 */
package onyx.cutters.sei;

import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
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

@LanguageResourceKey("cutters/roland/cjsj")
public class SeiCutterSetting extends AbstractCutterSetting {
    /**
     * Min, max and increment only shape the spinner models; forceValue and speedValue are not
     * clamped to them anywhere in this class.
     */
    private int forceMin, forceMax, forceIncrement;
    public int forceValue;
    private int speedMin, speedMax, speedIncrement;
    public int speedValue;
    public boolean cutOffPage;

    public SeiCutterSetting() {
        initTransients();

        // The default name is the localized "default" string, looked up for this class through
        // getString.
        settingName = getString("default");

        // Defaults: force 1 to 400 in steps of 1 starting at 120, speed 1 to 1000 starting at 500,
        // and no cut-off.
        forceMin = 1;
        forceMax = 400;
        forceValue = 120;
        forceIncrement = 1;

        speedMin = 1;
        speedMax = 1000;
        speedValue = 500;
        // The spinner steps from its current value, so from 500 it goes to 550 or 450, and from
        // the minimum 1 it goes to 51, 101 and so on.
        speedIncrement = 50;

        cutOffPage = false;
    }

    public SeiCutterSetting(int forceMin, int forceMax, int forceIncrement, int forceValue,
            int speedMin, int speedMax, int speedIncrement, int speedValue, boolean cutOffPage) {
        // this() runs first so the defaults and localized name are set; the arguments then replace
        // every numeric field and the flag but keep that name. No range check is made here, so a
        // value outside its min..max makes the SpinnerNumberModel constructor throw
        // IllegalArgumentException when a proxy is first built.
        this();

        this.forceMin = forceMin;
        this.forceMax = forceMax;
        this.forceIncrement = forceIncrement;
        this.forceValue = forceValue;
        this.speedMin = speedMin;
        this.speedMax = speedMax;
        this.speedIncrement = speedIncrement;
        this.speedValue = speedValue;
        this.cutOffPage = cutOffPage;
    }

    public void setName(final String name) {
        // When the active delegate accepts the message, this call returns at once and the queued
        // message later runs setName again; only a call it declines stores the name and refreshes
        // every registered proxy.
        if (activeDelegate.queueActiveMethod(new IActiveMessage() {
            public void performAction() {
                setName(name);
            }
        }))
            return;

        this.settingName = name;
        proxyManager.updateProxies();
    }

    public JComponent createProxy(UIProperty group, UIType type) {
        // group and type are ignored; each call adds a fresh proxy to proxyManager, which then
        // receives updateProxies calls such as the one in setName.
        return proxyManager.addProxy(new ConfigurationProxy());
    }

    private String getString(String key) {
        // Localized text is looked up by key for the runtime class.
        return ResourceProvider.Factory.getInstance().getString(getClass(), key);
    }

    private class ConfigurationProxy extends JPanel implements FocusListener, ChangeListener,
            IVisualProxy {

        /**
         * constructed makes widget building happen once per proxy; firstTime limits select-all to
         * the first focus gain.
         */
        boolean constructed = false;
        JSpinner forceSpinner;
        SpinnerNumberModel forceModel;
        JSpinner speedSpinner;
        SpinnerNumberModel speedModel;
        JTextField nameField;
        boolean firstTime = true;
        JCheckBox cutOffCheckBox;

        /**
         * True while updateProxy copies values into widgets, so stateChanged ignores the change
         * events that this refresh causes.
         */
        private boolean updating;

        public JComponent getComponent() {
            return this;
        }

        public void updateProxy(Object object) {
            updating = true;

            // Widgets are built on the first update rather than in the constructor, so the spinner
            // models take the range and value current at that moment.
            if (!constructed) {
                setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
                setOpaque(false);

                cutOffCheckBox = new JCheckBox();
                cutOffCheckBox.addChangeListener(this);

                JLabel cutOffLabel = new JLabel(getString("cut_off_page"));

                JLabel nameLabel = new JLabel(getString("name"));
                nameField = new JTextField();
                nameField.getDocument().addDocumentListener(new LabelListener());
                nameField.addFocusListener(this);

                JPanel namePanel = new JPanel();
                namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.X_AXIS));
                namePanel.add(nameLabel);
                namePanel.add(Box.createHorizontalStrut(5));
                namePanel.add(nameField);

                JLabel forceLabel = new JLabel(getString("force"));
                forceModel = new SpinnerNumberModel(forceValue, forceMin, forceMax, forceIncrement);
                forceSpinner = new JSpinner(forceModel);
                forceSpinner.addChangeListener(this);

                JLabel speedLabel = new JLabel(getString("speed"));
                speedModel = new SpinnerNumberModel(speedValue, speedMin, speedMax, speedIncrement);
                speedSpinner = new JSpinner(speedModel);
                speedSpinner.addChangeListener(this);

                // All three labels get the widest label's preferred width, fixed through
                // preferred, minimum and maximum size, so the spinners and check box start at the
                // same x in their rows; the two spinners are matched the same way below.
                Dimension dimension = forceLabel.getPreferredSize();
                dimension.width = Math.max(dimension.width, speedLabel.getPreferredSize().width);
                dimension.width = Math.max(dimension.width, cutOffLabel.getPreferredSize().width);

                forceLabel.setPreferredSize(dimension);
                forceLabel.setMinimumSize(dimension);
                forceLabel.setMaximumSize(dimension);
                forceLabel.setSize(dimension);

                speedLabel.setPreferredSize(dimension);
                speedLabel.setMinimumSize(dimension);
                speedLabel.setMaximumSize(dimension);
                speedLabel.setSize(dimension);

                cutOffLabel.setPreferredSize(dimension);
                cutOffLabel.setMinimumSize(dimension);
                cutOffLabel.setMaximumSize(dimension);
                cutOffLabel.setSize(dimension);

                dimension = forceSpinner.getPreferredSize();
                dimension.width = Math.max(dimension.width, speedSpinner.getPreferredSize().width);

                forceSpinner.setPreferredSize(dimension);
                forceSpinner.setMinimumSize(dimension);
                forceSpinner.setMaximumSize(dimension);
                forceSpinner.setSize(dimension);

                speedSpinner.setPreferredSize(dimension);
                speedSpinner.setMinimumSize(dimension);
                speedSpinner.setMaximumSize(dimension);
                speedSpinner.setSize(dimension);

                JPanel forcePanel = new JPanel();
                forcePanel.setLayout(new BoxLayout(forcePanel, BoxLayout.X_AXIS));
                forcePanel.add(forceLabel);
                forcePanel.add(Box.createHorizontalStrut(5));
                forcePanel.add(forceSpinner);
                forcePanel.add(Box.createHorizontalGlue());

                JPanel speedPanel = new JPanel();
                speedPanel.setLayout(new BoxLayout(speedPanel, BoxLayout.X_AXIS));
                speedPanel.add(speedLabel);
                speedPanel.add(Box.createHorizontalStrut(5));
                speedPanel.add(speedSpinner);
                speedPanel.add(Box.createHorizontalGlue());

                JPanel cutOffPage = new JPanel();
                cutOffPage.setLayout(new BoxLayout(cutOffPage, BoxLayout.X_AXIS));
                cutOffPage.add(cutOffLabel);
                cutOffPage.add(Box.createHorizontalStrut(5));
                cutOffPage.add(cutOffCheckBox);
                cutOffPage.add(Box.createHorizontalGlue());

                JPanel settingPanel = new JPanel();
                settingPanel.setLayout(new BoxLayout(settingPanel, BoxLayout.Y_AXIS));
                Border border = BorderFactory.createEmptyBorder(5, 5, 5, 5);
                // The empty border sits inside the titled one, adding 5 pixels of padding around
                // the rows.
                settingPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
                        .createTitledBorder(getString("settings")), border));

                settingPanel.add(Box.createVerticalGlue());
                settingPanel.add(forcePanel);
                settingPanel.add(Box.createVerticalStrut(5));
                settingPanel.add(speedPanel);
                settingPanel.add(Box.createVerticalStrut(5));
                settingPanel.add(cutOffPage);
                settingPanel.add(Box.createVerticalGlue());

                add(namePanel);
                add(Box.createVerticalStrut(10));
                add(settingPanel);

                add(Box.createVerticalGlue());
                constructed = true;
            }

            // The document listener has no updating guard, so setText here also passes the field's
            // text back into settingName through LabelListener.
            nameField.setText(settingName);
            // setValue fires change events, which the updating flag set above suppresses.
            forceModel.setValue(forceValue);
            speedModel.setValue(speedValue);
            cutOffCheckBox.setSelected(cutOffPage);

            updating = false;
        }

        public void focusGained(FocusEvent e) {
            // Only the first focus gain selects the whole name; later focus gains leave the
            // selection alone.
            if (firstTime) {
                nameField.selectAll();
                firstTime = false;
            }
        }

        public void focusLost(FocusEvent e) {

        }

        public void stateChanged(ChangeEvent e) {
            if (updating)
                return;
            // Each source writes its own field; the Integer casts hold because the spinner models
            // were built from int values.
            if (e.getSource() == forceSpinner)
                forceValue = (Integer) forceModel.getValue();
            else if (e.getSource() == speedSpinner)
                speedValue = (Integer) speedModel.getValue();
            else if (e.getSource() == cutOffCheckBox)
                cutOffPage = cutOffCheckBox.isSelected();
        }

        /**
         * Every document change, including each typed character, copies the whole field text into
         * settingName without going through setName, so no proxies are refreshed and the active
         * delegate is bypassed.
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
}
