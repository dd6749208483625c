/*
 * Keeps the speed, force and acceleration of a cut layer, together with a name and a min, max and
 * step for each value, and exposes them through a Swing editing panel. Setters either queue
 * themselves on activeDelegate or write the field and refresh proxyManager's proxies. Panels from
 * createProxy fill their widgets from the fields in updateProxy and send spinner changes back
 * through those setters.
 */
package onyx.cutters.mutoh.sc;

import java.awt.BorderLayout;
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
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

public class SCSeriesCutLayerSetting extends AbstractCutterSetting {

    public int speed;
    /**
     * Speed bounds and step used only for the spinner model; the force and accel triples below
     * work the same way, and none of them limits the public value fields.
     */
    private int speedMin;
    private int speedMax;
    private int speedIncrement;

    public int force;
    private int forceMin;
    private int forceMax;
    private int forceIncrement;

    public int acceleration;
    private int accelMin;
    private int accelMax;
    private int accelIncrement;

    /**
     * Private, so callers must supply the three values; after initTransients it sets the name
     * "Default" and the ranges speed 100 to 600, force 20 to 250 and acceleration 1 to 8, each
     * with step 1.
     */
    private SCSeriesCutLayerSetting() {
        initTransients();
        settingName = "Default";
        speedMin = 100;
        speedMax = 600;
        speedIncrement = 1;
        forceMin = 20;
        forceMax = 250;
        forceIncrement = 1;
        accelMin = 1;
        accelMax = 8;
        accelIncrement = 1;
    }

    /**
     * No clamping is done here: a force of 300 is kept as 300 although the default force maximum
     * is 250.
     */
    public SCSeriesCutLayerSetting(int speed, int force, int acceleration) {
        this();
        this.speed = speed;
        this.force = force;
        this.acceleration = acceleration;
    }

    /**
     * If queueActiveMethod accepts the wrapped message, this call returns at once and the message
     * later calls setSpeed again; the assignment and refresh happen only on a call where
     * queueActiveMethod returns false.
     */
    private void setSpeed(final int value) {
        if (activeDelegate.queueActiveMethod(new IActiveMessage() {
            public void performAction() {
                setSpeed(value);
            }
        }))
            return;
        speed = value;
        proxyManager.updateProxies();
    }

    /**
     * Queued or run by the same rule as setSpeed. The existing speed is not adjusted, so with a
     * speed of 150, setSpeedConstraints(200, 600, 10) leaves the speed at 150 below the new
     * minimum.
     */
    public void setSpeedConstraints(final int min, final int max,
            final int step) {
        if (activeDelegate.queueActiveMethod(new IActiveMessage() {
            public void performAction() {
                setSpeedConstraints(min, max, step);
            }
        }))
            return;
        speedMin = min;
        speedMax = max;
        speedIncrement = step;
        proxyManager.updateProxies();
    }

    /**
     * Same queue-or-run pattern, for force; the only caller is the force spinner's change handler.
     */
    private void setForce(final int value) {
        if (activeDelegate.queueActiveMethod(new IActiveMessage() {
            public void performAction() {
                setForce(value);
            }
        }))
            return;
        force = value;
        proxyManager.updateProxies();
    }

    public void setForceConstraints(final int min, final int max,
            final int step) {
        if (activeDelegate.queueActiveMethod(new IActiveMessage() {
            public void performAction() {
                setForceConstraints(min, max, step);
            }
        }))
            return;

        forceMin = min;
        forceMax = max;
        forceIncrement = step;
        proxyManager.updateProxies();
    }

    /**
     * Same pattern again for acceleration, called only from accelSpinner changes.
     */
    private void setAcceleration(final int value) {
        if (activeDelegate.queueActiveMethod(new IActiveMessage() {
            public void performAction() {
                setAcceleration(value);
            }
        }))
            return;
        acceleration = value;
        proxyManager.updateProxies();
    }

    /**
     * Writes settingName directly, without going through activeDelegate as the value setters do,
     * then refreshes the proxies.
     */
    public void setName(String name) {
        settingName = name;
        proxyManager.updateProxies();
    }

    /**
     * Editing panel for this layer setting; it reads the outer fields in updateProxy and writes
     * user changes back through the private setters and LabelListener.
     */
    private class ConfigurationProxy extends JPanel implements FocusListener,
            ChangeListener, IVisualProxy {
        /**
         * Set after the first updateProxy call builds the widgets; until then the panel has no
         * children.
         */
        private boolean constructed = false;
        /**
         * Guards stateChanged while updateProxy sets the spinner models, so refilling the widgets
         * does not loop back into the setters.
         */
        private boolean updating = false;

        private JTextField nameField;
        private JSpinner speedSpinner;
        private JSpinner forceSpinner;
        private JSpinner accelSpinner;

        // selects all text of the name field on its first focus
        private boolean firstTime = true;

        public JComponent getComponent() {
            return this;
        }

        /**
         * Ignores contents; every call rebuilds nothing after the first, but reloads the name, the
         * values and all bounds and steps from the outer fields.
         */
        public void updateProxy(Object contents) {
            updating = true;
            if (!constructed) {
                setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
                setOpaque(false);

                nameField = new JTextField();
                nameField.getDocument()
                        .addDocumentListener(new LabelListener());
                nameField.addFocusListener(this);

                JLabel nameLabel = new JLabel(
                        SCSeriesCutter.getString("name"));

                JPanel labelPanel = new JPanel();
                labelPanel.setOpaque(false);
                labelPanel.setLayout(new BorderLayout());
                labelPanel.add(nameLabel, BorderLayout.WEST);
                labelPanel.add(nameField, BorderLayout.CENTER);

                add(labelPanel);

                JPanel panel = new JPanel();
                panel.setBorder(getTitledBorder(SCSeriesCutter
                        .getString("settings")));
                panel.setLayout(new SpringLayout());
                panel.setOpaque(false);

                // These construction values and bounds are replaced right below by the setting's
                // fields; for example, the force maximum 600 becomes forceMax, which is 250 by
                // default.
                SpinnerNumberModel speedModel = new SpinnerNumberModel(100,
                        100, 1000, 1);
                speedSpinner = new JSpinner(speedModel);
                speedSpinner.addChangeListener(this);

                JLabel speedLabel = new JLabel(
                        SCSeriesCutter.getString("setting_speed_name"));

                SpinnerNumberModel forceModel = new SpinnerNumberModel(20, 20,
                        600, 1);
                forceSpinner = new JSpinner(forceModel);
                forceSpinner.addChangeListener(this);

                JLabel forceLabel = new JLabel(
                        SCSeriesCutter.getString("setting_force_name"));

                SpinnerNumberModel accelModel = new SpinnerNumberModel(1, 1, 8,
                        1);
                accelSpinner = new JSpinner(accelModel);
                accelSpinner.addChangeListener(this);

                JLabel accelLabel = new JLabel(
                        SCSeriesCutter.getString("setting_acceleration_name"));

                // Added in label and spinner pairs, so the compact grid built next puts each label
                // beside its spinner.
                panel.add(speedLabel);
                panel.add(speedSpinner);
                panel.add(forceLabel);
                panel.add(forceSpinner);
                panel.add(accelLabel);
                panel.add(accelSpinner);

                LayoutUtil.makeCompactGrid(panel, 3, 2, 5, 5, 3, 3);

                add(Box.createVerticalStrut(5));
                add(panel);

                constructed = true;
            }

            // setText triggers LabelListener, which stores this same text back into settingName.
            nameField.setText(settingName);

            SpinnerNumberModel model = (SpinnerNumberModel) speedSpinner
                    .getModel();
            // Setting the value, bounds and step can each fire a ChangeEvent; stateChanged
            // discards them because updating is true.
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
            model.setValue(new Integer(acceleration));
            model.setMinimum(new Integer(accelMin));
            model.setMaximum(new Integer(accelMax));
            model.setStepSize(new Integer(accelIncrement));

            updating = false;
        }

        /**
         * Routes a change to the setter matching the source spinner. The values are Integers
         * because every model was created with int arguments.
         */
        public void stateChanged(ChangeEvent e) {
            if (updating)
                return;
            if (e.getSource() == speedSpinner) {
                setSpeed(((Integer) speedSpinner.getValue()).intValue());
            } else if (e.getSource() == forceSpinner) {
                setForce(((Integer) forceSpinner.getValue()).intValue());
            } else if (e.getSource() == accelSpinner) {
                setAcceleration(((Integer) accelSpinner.getValue()).intValue());
            }
        }

        /**
         * Selects the name text only on the first focus of nameField in this panel; later focus
         * events leave the caret alone.
         */
        public void focusGained(FocusEvent e) {
            if (e.getSource() == nameField && firstTime == true) {
                nameField.selectAll();
                firstTime = false;
            }
        }

        public void focusLost(FocusEvent e) {
        }

        /**
         * Compound border: a lowered etched titled border around 5 pixels of empty padding.
         */
        private Border getTitledBorder(String title) {
            return BorderFactory.createCompoundBorder(new TitledBorder(
                    BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
                    title), BorderFactory.createEmptyBorder(5, 5, 5, 5));
        }

        /**
         * Each document change copies the full field text into settingName, skipping both the
         * active queue and the proxy refresh, so other panels pick up the name only when they next
         * update.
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
     * Property and type are not read; every call creates a new, empty panel, registers it with
     * proxyManager.addProxy and returns that call's result.
     */
    public JComponent createProxy(UIProperty property, UIType type) {
        return proxyManager.addProxy(new ConfigurationProxy());
    }

}
