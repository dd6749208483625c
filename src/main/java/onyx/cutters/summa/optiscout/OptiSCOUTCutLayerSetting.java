/*
 * Holds one cut layer's settings for an OptiSCOUT cutter (a name, speed, offset, vacuum mode and
 * tool index) and gives each caller its own Swing panel to edit them. The panel's listeners write
 * straight into the public fields: the spinners set speedValue and offsetValue, the combo sets
 * toolSelected, the radio buttons set vacSelection, and the name field's document listener sets
 * settingName on every edit. setName runs through the active delegate and then asks the proxy
 * manager to update its proxies. updateProxy builds the panel on its first call, and on each call
 * copies name, speed and offset back into the controls.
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
public class OptiSCOUTCutLayerSetting extends AbstractCutterSetting
{

    /**
     * Speed bounds for the spinner, set only in the constructors; they become the
     * SpinnerNumberModel limits when a panel is first built, so speedValue must lie between them
     * or that model's constructor throws IllegalArgumentException.
     */
    private int speedMin, speedMax;
    public int speedValue;

    /**
     * Offset bounds, 0 to 1.5 by default, used the same way for the offset spinner; offsetValue
     * must stay inside them.
     */
    private double offsetMin, offsetMax;
    public double offsetValue;
    /**
     * Vacuum mode written by the radio buttons in actionPerformed; a newly built panel selects the
     * normal button first and replaces it only for 1 or 2, so it shows any other value as normal.
     */
    public int vacSelection;
    /**
     * Index into the tool combo's twelve entries, 0 to 11; a value outside -1 to 11 makes
     * JComboBox.setSelectedIndex throw when the panel is built.
     */
    public int toolSelected;
    public boolean cuttingTool;


    public OptiSCOUTCutLayerSetting()
    {
        super();
        initTransients();

        // The display name comes from the localized "default" resource.
        settingName = getString("default");

        speedMin = 1;
        speedMax = 100;
        speedValue = 30;

        offsetMin = 0;
        offsetMax = 1.5;
        offsetValue = .25;

    }


    /**
     * For example, new OptiSCOUTCutLayerSetting(0, 0, 0, 5, 80, 40) keeps the offset defaults and
     * gives a speed range of 5 to 80 with value 40; a value outside its range, such as 90, makes
     * the first panel build fail in SpinnerNumberModel.
     */
    public OptiSCOUTCutLayerSetting(int defaultOffset, int offsetHigh, int offsetLow,
        int defaultDamp, int dampHigh, int dampLow)
    {
        // Calling this() first sets every default, so the assignments below replace only the speed
        // defaults.
        this();

        // only the last three arguments are used, as speed minimum, maximum and value
        speedMin = defaultDamp;
        speedMax = dampHigh;
        speedValue = dampLow;
    }


    public void setName(final String name)
    {
        // When queueActiveMethod returns true, the method returns without touching state, and the
        // queued message's performAction calls setName again with the same name; otherwise the
        // name is stored here.
        if (activeDelegate.queueActiveMethod(new IActiveMessage()
        {
            public void performAction()
            {
                setName(name);
            }
        })) return;

        settingName = name;

        proxyManager.updateProxies();
    }

    /**
     * key and type are ignored: each call builds a fresh ConfigurationProxy and registers it with
     * proxyManager, so several panels may edit the same setting.
     */
    public JComponent createProxy(UIProperty key, UIType type)
    {
        return proxyManager.addProxy(new ConfigurationProxy());
    }


    /**
     * Editing panel for the enclosing setting; it keeps no copy of the values and writes straight
     * into the outer fields.
     */
    private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener,
            ChangeListener, IVisualProxy
    {

        boolean constructed = false;

        JSpinner offsetSpinner;
        SpinnerNumberModel offsetModel;

        JSpinner speedSpinner;
        SpinnerNumberModel speedModel;

        JTextField nameField;
        private boolean firstTime = true;
        /**
         * True while updateProxy pushes values into the spinner models, so stateChanged does not
         * write those values back into the setting.
         */
        private boolean updating;

        private JRadioButton vacNormal;
        private JRadioButton vacReverse;
        private JRadioButton vacOff;

        private JComboBox toolCombo;

        public JComponent getComponent()
        {
            return this;
        }

        /**
         * After the first build, later calls resync only the name, speed and offset; the tool
         * combo and vacuum buttons take their state from the fields only during that first build.
         */
        public void updateProxy(Object source)
        {
            updating = true;

            if (!constructed)
            {

                this.setLayout(new BorderLayout());
                this.setOpaque(false);

                JLabel nameLabel = new JLabel(getString("name"));
                nameField = new JTextField();

                // Every insert, removal or attribute change in the name field copies the whole
                // text into settingName, and this listener does not check the updating flag.
                nameField.getDocument().addDocumentListener(new LabelListener());
                nameField.addFocusListener(this);

                JPanel namePanel = new JPanel();
                namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.X_AXIS));
                namePanel.add(nameLabel);
                namePanel.add(Box.createHorizontalStrut(5));
                namePanel.add(nameField);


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
                // The selection is set before the listener is added, so loading toolSelected does
                // not reach actionPerformed.
                toolCombo.setSelectedIndex(toolSelected);
                toolCombo.addActionListener(this);

                // offset
                JLabel offsetLabel = new JLabel(getString("offset"));
                // Built from the double fields, so the model holds Double values, which the cast
                // in stateChanged relies on.
                offsetModel = new SpinnerNumberModel(offsetValue, offsetMin, offsetMax, 1.0);
                offsetSpinner = new JSpinner(offsetModel);
                offsetSpinner.addChangeListener(this);

                //speed
                JLabel speedLabel = new JLabel(getString("speed"));
                // Built from the int fields, so the model holds Integer values, matching the cast
                // in stateChanged.
                speedModel = new SpinnerNumberModel(speedValue, speedMin, speedMax, 1);
                speedSpinner = new JSpinner(speedModel);
                speedSpinner.addChangeListener(this);


                // Make the sizes all the same
                Dimension labelSize = offsetLabel.getPreferredSize();
                labelSize.width = Math.max(labelSize.width, offsetLabel.getPreferredSize().width);
                offsetLabel.setPreferredSize(labelSize);
                offsetLabel.setMinimumSize(labelSize);
                offsetLabel.setMaximumSize(labelSize);
                offsetLabel.setSize(labelSize);


                speedLabel.setPreferredSize(labelSize);
                speedLabel.setMinimumSize(labelSize);
                speedLabel.setMaximumSize(labelSize);
                speedLabel.setSize(labelSize);

                // The speed spinner's preferred size is copied onto both spinners so they share
                // one width.
                Dimension spinnerSize = speedSpinner.getPreferredSize();
                spinnerSize.width = Math.max(spinnerSize.width, speedSpinner.getPreferredSize().width);
                offsetSpinner.setPreferredSize(spinnerSize);
                offsetSpinner.setMinimumSize(spinnerSize);
                offsetSpinner.setMaximumSize(spinnerSize);
                offsetSpinner.setSize(spinnerSize);

                speedSpinner.setPreferredSize(spinnerSize);
                speedSpinner.setMinimumSize(spinnerSize);
                speedSpinner.setMaximumSize(spinnerSize);
                speedSpinner.setSize(spinnerSize);


                //Tool
                JPanel toolPanel = new JPanel();
                toolPanel.setLayout(new BoxLayout(toolPanel, BoxLayout.X_AXIS));
                toolPanel.add(toolLabel);
                toolPanel.add(Box.createHorizontalStrut(5));
                toolPanel.add(toolCombo);
                toolPanel.add(Box.createHorizontalGlue());

                //offset
                JPanel offsetPanel = new JPanel();
                offsetPanel.setLayout(new BoxLayout(offsetPanel, BoxLayout.X_AXIS));
                offsetPanel.add(offsetLabel);
                offsetPanel.add(Box.createHorizontalStrut(5));
                offsetPanel.add(offsetSpinner);
                offsetPanel.add(Box.createHorizontalGlue());


                //MAX SPeed
                JPanel speedPanel = new JPanel();
                speedPanel.setLayout(new BoxLayout(speedPanel, BoxLayout.X_AXIS));
                speedPanel.add(speedLabel);
                speedPanel.add(Box.createHorizontalStrut(5));
                speedPanel.add(speedSpinner);
                speedPanel.add(Box.createHorizontalGlue());


                // Vacuum selection
                JPanel vacuumPanel = new JPanel();
                vacuumPanel.setBorder(getTitledBorder(getString("vacuum")));
                vacuumPanel.setLayout(new SpringLayout());
                vacuumPanel.setOpaque(false);

                vacNormal = new JRadioButton(getString("vacuum_normal"));
                vacReverse = new JRadioButton(getString("vacuum_reverse"));
                vacOff = new JRadioButton(getString("vacuum_off"));

                vacuumPanel.add(vacNormal);
                vacuumPanel.add(vacReverse);
                vacuumPanel.add(vacOff);

                // The ButtonGroup makes the three vacuum choices mutually exclusive.
                ButtonGroup bg = new ButtonGroup();
                bg.add(vacNormal);
                bg.add(vacReverse);
                bg.add(vacOff);

                vacNormal.addActionListener(this);
                vacReverse.addActionListener(this);
                vacOff.addActionListener(this);
                vacNormal.setSelected(true);

                if (vacSelection == 1)
                {
                    vacReverse.setSelected(true);
                }
                else if (vacSelection == 2)
                {
                    vacOff.setSelected(true);
                }

                LayoutUtil.makeCompactGrid(vacuumPanel, 3, 1, 5, 5, 3, 3);

                // Configuration Panel
                JPanel confPanel = new JPanel();
                confPanel.setLayout(new BoxLayout(confPanel, BoxLayout.Y_AXIS));
                Border emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
                // The titled border sits outside a 5 pixel empty border, which pads the rows
                // inside the title frame.
                confPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(getString("settings")), emptyBorder));

                // Glue above and below centres the rows vertically when the panel is taller than
                // they need.
                confPanel.add(Box.createVerticalGlue());
                // The tool, offset, speed and vacuum rows are placed in that order.
                confPanel.add(toolPanel);
                confPanel.add(offsetPanel);
                confPanel.add(speedPanel);
                confPanel.add(vacuumPanel);
                confPanel.add(Box.createVerticalGlue());


                this.add(namePanel, BorderLayout.NORTH);
                this.add(confPanel, BorderLayout.CENTER);

                constructed = true;
            }

            // Runs on every call, so an update after setName shows the new name; updating is still
            // true, so stateChanged ignores the model changes below.
            nameField.setText(settingName);
            speedModel.setValue(speedValue);
            offsetModel.setValue(offsetValue);

            updating = false;
        }


        /**
         * Selects the whole name only on the first focus per panel, so the user can type straight
         * over the default name.
         */
        public void focusGained(FocusEvent focusEvent)
        {
            if (firstTime)
            {
                nameField.selectAll();
                firstTime = false;
            }
        }

        public void focusLost(FocusEvent focusEvent)
        {
        }

        /**
         * The combo returns early; the other registered sources are the three radio buttons, and a
         * click on the button already selected stores the same value again.
         */
        public void actionPerformed(ActionEvent event)
        {
            Object srcObj = event.getSource();

            // The tool combo stores its index; the vacuum buttons store 0 (normal), 1 (reverse)
            // or 2 (off).
            if (srcObj == toolCombo)
            {
                toolSelected = toolCombo.getSelectedIndex();
                return;
            }
            if (srcObj == vacNormal)
                vacSelection = 0;
            else if (srcObj == vacReverse)
                vacSelection = 1;
            else if (srcObj == vacOff)
                vacSelection = 2;
        }



        /**
         * Keeps settingName in step with each keystroke; focusLost does nothing, so this listener
         * is what saves the name.
         */
        private class LabelListener implements DocumentListener
        {
            public void insertUpdate(DocumentEvent d)
            {
                settingName = nameField.getText();
            }

            public void removeUpdate(DocumentEvent d)
            {
                settingName = nameField.getText();
            }

            public void changedUpdate(DocumentEvent d)
            {
                settingName = nameField.getText();
            }
        }

        /**
         * Ignores events raised while updateProxy syncs the models, and otherwise reads the model
         * whose spinner fired; for example, one step up from the default speed stores Integer 31
         * in speedValue.
         */
        public void stateChanged(ChangeEvent changeEvent)
        {
            if (updating) return;

            if (changeEvent.getSource() == speedSpinner)
                speedValue = (Integer) speedModel.getValue();
            else if (changeEvent.getSource() == offsetSpinner)
                offsetValue = (Double) offsetModel.getValue();
        }

        /**
         * Lowered etched titled border with 5 pixels of inner padding, used for the vacuum group.
         */
        private Border getTitledBorder(String title)
        {
            return BorderFactory.createCompoundBorder(new TitledBorder(
                BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), title),
                BorderFactory.createEmptyBorder(5, 5, 5, 5));
        }
    }

    /**
     * Looks up a localized string keyed by the runtime class of this setting; the inner panel
     * calls it too, so its labels come from the same resources.
     */
    private String getString(String key)
    {
        return ResourceProvider.Factory.getInstance().getString(this.getClass(), key);
    }

}
