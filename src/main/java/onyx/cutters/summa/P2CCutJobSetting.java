/*
 * Holds the job-level cut settings for a Summa cutter and builds the Swing panel that edits them.
 * The public fields hold the values. createProxy registers a ConfigurationProxy, which builds its
 * controls on the first updateProxy call and reloads them from the fields on every later call.
 * Listeners on the proxy's controls write each edit straight back into the enclosing setting's
 * fields and settingName. An updating flag keeps spinner change events fired during a reload from
 * being written back. The sheet cut-off and media rewind options disable each other, and the
 * flex-cut check box enables or disables the four pressure and length spinners.
 */
package onyx.cutters.summa;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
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
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.core.cutter.AbstractCutterSetting;
import onyx.core.cutter.ICutterSetting;
import onyx.cutters.languages.dmpl.DMPL;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

@LanguageResourceKey("cutters/summa")
public class P2CCutJobSetting extends AbstractCutterSetting {

    /**
     * Edited by the proxy's check boxes; while one of cut-off and rewind is true, the other's
     * control is disabled in the panel.
     */
    public boolean cutOffSheetValue;
    public boolean rewindMediaValue;
    /**
     * Pressures and lengths for flex cutting; the proxy's spinners write into them and read from
     * them.
     */
    public int fullPressure;
    public int cutLength;
    public int flexPressure;
    public int flexLength;
    public int parameterValues;
    public boolean flexCutValue;
    /**
     * Index into the five special-load combo entries, so it must lie in 0..4 (0 selects "OPOS") or
     * JComboBox.setSelectedIndex throws IllegalArgumentException.
     */
    public int OPOSValue;

    /**
     * Decides whether the cut-off row is added to the panel at all and whether the cut-off control
     * can be re-enabled.
     */
    public boolean supportsSheetCutOff;
    public boolean UseCutterDefault;

    /**
     * Defaults: name "Job Default", full pressure 70, flex pressure 30, cut length 144, flex
     * length 19, with flex cut, cut-off and rewind all off.
     */
    public P2CCutJobSetting() {
        initTransients();

        cutOffSheetValue = false;
        this.settingName = "Job Default";
        flexCutValue = false;
        fullPressure = 70;
        flexPressure = 30;
        cutLength = 144;
        flexLength = 19;
        rewindMediaValue = false;
        parameterValues = 1;
        OPOSValue = 0;
    }

    /**
     * Runs the default constructor first, so only the sheet cut-off support flag differs from the
     * defaults.
     */
    public P2CCutJobSetting(boolean supportsSheetCutOff) {
        this();

        this.supportsSheetCutOff = supportsSheetCutOff;
    }

    @Override
    public void initTransients() {
        super.initTransients();
    }

    /**
     * Only the configuration UI gets a real editor, registered through proxyManager; any other UI
     * property gets an empty panel.
     */
    public JComponent createProxy(UIProperty configurationUI, UIType type) {
        if (configurationUI == ICutterSetting.CONFIGURATION_UI) {
            return this.proxyManager.addProxy(new ConfigurationProxy());
        } else {
            return new JPanel();
        }
    }

    /**
     * Looks up localized text through ResourceProvider, using SummaCutterSetting.class to resolve
     * the key.
     */
    private static String getString(String key) {
        return ResourceProvider.Factory.getInstance().getString(SummaCutterSetting.class, key);
    }

    /**
     * Editor panel that acts as its own listener for the combo, check boxes, spinners and name
     * focus, telling events apart by comparing getSource() with each control.
     */
    private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, ChangeListener,
            IVisualProxy {

        /**
         * constructed guards the one-time build in updateProxy; updating is true only while
         * updateProxy runs.
         */
        boolean constructed = false;
        private boolean updating = false;
        JTextField nameField;
        JCheckBox cutOffCheckBox;
        JCheckBox flexCutCheckBox;
        JCheckBox mediaRewindCheckBox;
        private JLabel cutOffLabel;
        private JSpinner fullPressureSpinner;
        private JSpinner cutLengthSpinner;
        private JSpinner flexPressureSpinner;
        private JSpinner flexLengthSpinner;
        /**
         * Cleared after the first focus gain, so the name text is select-all'd only once per
         * proxy.
         */
        boolean firstTime = true;
        private JComboBox oposCombo;
        private JLabel flexLabel;
        private JLabel oposLabel;
        private JLabel cutLengthLabel;
        private JLabel flexLengthLabel;
        private JLabel flexPressureLabel;
        private JLabel fullPressureLabel;
        private JLabel mediaRewindLabel;

        public JComponent getComponent() {
            return this;
        }

        /**
         * The first call builds the whole component tree; each later call only copies the current
         * field values into the existing controls. Other methods touch the controls directly, so
         * this must run once before any event arrives.
         */
        public void updateProxy(Object param) {

            // Set before any setValue so stateChanged ignores the change events these programmatic
            // updates fire.
            updating = true;
            
            if (constructed == false) {
                this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
                this.setAlignmentX(Component.CENTER_ALIGNMENT);

                final JLabel nameLabel = new JLabel(getString("name"));
                nameField = new JTextField();
                nameField.getDocument().addDocumentListener(new LabelListener());
                nameField.addFocusListener(this);

                final JPanel namePanel = new JPanel();
                namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.X_AXIS));
                namePanel.add(nameLabel);
                namePanel.add(Box.createHorizontalStrut(5));
                namePanel.add(nameField);

                add(namePanel);
                add(Box.createVerticalStrut(10));

                final JPanel settingsPanel = new JPanel();
                settingsPanel.setLayout(new SpringLayout());

                // Counts the label/control pairs added to settingsPanel; it is passed as the row
                // count with two columns, so the grid adapts when the cut-off row is left out.
                int counter = 0;

                final JPanel flexCutSettingsPanel = new JPanel();
                flexCutSettingsPanel.setLayout(new SpringLayout());
                flexCutSettingsPanel.setBorder(getTitledBorder(DMPL.getString("dmpl_flex_cut_settings")));
                flexCutSettingsPanel.setOpaque(false);
                int flexCutCount = 0;


                flexCutCheckBox = new JCheckBox();
                flexLabel = new JLabel();
                flexLabel.setText(DMPL.getString("dmpl_setting_flex_cut_name"));
             
                oposCombo = new JComboBox();
                oposLabel = new JLabel();
                oposLabel.setText(DMPL.getString("dmpl_setting_special_load_name"));
                oposCombo.addItem("OPOS");
                oposCombo.addItem("XY_ADJUST");
                oposCombo.addItem("XY_ALIGN");
                oposCombo.addItem("X_ALIGN");
                oposCombo.addItem("OPOS_XY");
                oposCombo.setEditable(false);
                // Selects the entry matching the stored index; only indexes 0..4 are valid here.
                oposCombo.setSelectedIndex(OPOSValue);
                oposCombo.addActionListener(this);
                settingsPanel.add(oposLabel);
                settingsPanel.add(oposCombo);
                counter++;

                
                // The cut-off controls are always created, even when not shown, so the later
                // handlers and refreshes can use them without checks.
                cutOffLabel = new JLabel(getString("cut_off_media_name"));
                cutOffCheckBox = new JCheckBox();
                cutOffCheckBox.addActionListener(this);
                if (supportsSheetCutOff) {
                    settingsPanel.add(cutOffLabel);
                    settingsPanel.add(cutOffCheckBox);
                    counter++;
                    
                    // A rewind setting that is already on disables cut-off from the start,
                    // matching what the rewind handler does later.
                    cutOffCheckBox.setEnabled(!rewindMediaValue);
                    cutOffLabel.setEnabled(!rewindMediaValue);
                }
                
                mediaRewindLabel = new JLabel(getString("rewind_media_name"));
                mediaRewindCheckBox = new JCheckBox();                
                mediaRewindCheckBox.addActionListener(this);
                settingsPanel.add(mediaRewindLabel);
                settingsPanel.add(mediaRewindCheckBox);
                counter++;
                
                // Mirror of the rule above: a cut-off setting that is already on disables rewind.
                mediaRewindCheckBox.setEnabled(!cutOffSheetValue);
                mediaRewindLabel.setEnabled(!cutOffSheetValue);

                JLabel flexCutLabel = new JLabel("Enable Flex-Cut");
                flexCutCheckBox = new JCheckBox();
                flexCutCheckBox.addActionListener(this);
                flexCutCheckBox.setSelected(flexCutValue);

                // Arguments are initial 144, minimum 10, maximum 10000, step 10; setValue then
                // loads the stored value, and the arrows move it in steps of 10 within the bounds.
                SpinnerNumberModel cutLengthModel = new SpinnerNumberModel(144, 10, 10000, 10);
                cutLengthSpinner = new JSpinner(cutLengthModel);
                cutLengthSpinner.addChangeListener(this);
                cutLengthLabel = new JLabel("Cut Length");
                cutLengthSpinner.setValue(cutLength);

                // With the default 19, the up arrow gives 29; the down arrow would give 9, below
                // the minimum of 10, so the value stays at 19.
                SpinnerNumberModel flexLengthModel = new SpinnerNumberModel(19, 10, 10000, 10);
                flexLengthSpinner = new JSpinner(flexLengthModel);
                flexLengthSpinner.addChangeListener(this);
                flexLengthLabel = new JLabel("Flex Length");
                flexLengthSpinner.setValue(flexLength);

                // Both pressure spinners run from 0 to 600 in steps of 10.
                SpinnerNumberModel flexPressureModel = new SpinnerNumberModel(30, 0, 600, 10);
                flexPressureSpinner = new JSpinner(flexPressureModel);
                flexPressureSpinner.addChangeListener(this);
                flexPressureLabel = new JLabel("Flex Pressure");
                flexPressureSpinner.setValue(flexPressure);

                SpinnerNumberModel fullPressureModel = new SpinnerNumberModel(70, 0, 600, 10);
                fullPressureSpinner = new JSpinner(fullPressureModel);
                fullPressureSpinner.addChangeListener(this);
                fullPressureLabel = new JLabel("Full Pressure");
                fullPressureSpinner.setValue(fullPressure);

                JPanel flexCutPanel3 = new JPanel();
                flexCutPanel3.setLayout(new SpringLayout());
                flexCutPanel3.setOpaque(false);

                flexCutPanel3.add(fullPressureLabel);
                flexCutPanel3.add(fullPressureSpinner);
                flexCutPanel3.add(cutLengthLabel);
                flexCutPanel3.add(cutLengthSpinner);
                LayoutUtil.makeCompactGrid(flexCutPanel3, 1, 4, 5, 5, 3, 3);

                JPanel flexCutPanel4 = new JPanel();
                flexCutPanel4.setLayout(new SpringLayout());
                flexCutPanel4.setOpaque(false);

                flexCutPanel4.add(flexPressureLabel);
                flexCutPanel4.add(flexPressureSpinner);
                flexCutPanel4.add(flexLengthLabel);
                flexCutPanel4.add(flexLengthSpinner);
                LayoutUtil.makeCompactGrid(flexCutPanel4, 1, 4, 5, 5, 3, 3);

                JPanel flexCutPanel2 = new JPanel();
                flexCutPanel2.setLayout(new SpringLayout());
                flexCutPanel2.setOpaque(false);

                flexCutPanel2.add(flexCutLabel);
                flexCutPanel2.add(flexCutCheckBox);
                LayoutUtil.makeCompactGrid(flexCutPanel2, 1, 2, 5, 5, 3, 3);
                

                flexCutSettingsPanel.add(flexCutPanel2);
                flexCutSettingsPanel.add(flexCutPanel3);
                flexCutSettingsPanel.add(flexCutPanel4);


                LayoutUtil.makeCompactGrid(flexCutSettingsPanel, 3, 1, 5, 5, 3, 3);

                // Lays out the rows collected above; counter is 2 without sheet cut-off support
                // and 3 with it.
                LayoutUtil.makeCompactGrid(settingsPanel, counter, 2, 5, 5, 3, 3);
                settingsPanel.setOpaque(false);



                JPanel innerPanel = new JPanel();
                innerPanel.setLayout(new SpringLayout());
                innerPanel.setOpaque(false);
               innerPanel.add(settingsPanel); 
               innerPanel.add(flexCutSettingsPanel);               
// Stacks the general settings above the titled flex-cut group in a single column.
LayoutUtil.makeCompactGrid(innerPanel, 2, 1, 5, 5, 3, 3);              
                
             


                // Glue on both sides centers the settings horizontally
                JPanel extendPanel = new JPanel();
                extendPanel.setOpaque(false);
                extendPanel.setLayout(new BoxLayout(extendPanel, BoxLayout.X_AXIS));
                extendPanel.add(Box.createHorizontalGlue());
                extendPanel.add(innerPanel);
                extendPanel.add(Box.createHorizontalGlue());



                
                // Gives the settings panel and the name field the same fixed width, the wider of
                // the two preferred widths. For example, 300 and 60 both become 300 while each
                // keeps its own preferred height, so BoxLayout neither stretches nor shrinks them.
                final int prefmax = Math.max(settingsPanel.getPreferredSize().width, nameField.getPreferredSize().width);

                Dimension preferredSize;

                
                preferredSize = settingsPanel.getPreferredSize();
               preferredSize.width = prefmax;
                settingsPanel.setSize(preferredSize);
                settingsPanel.setMaximumSize(preferredSize);
                settingsPanel.setMinimumSize(preferredSize);

                preferredSize = nameField.getPreferredSize();
               preferredSize.width = prefmax;
               nameField.setSize(preferredSize);
                nameField.setMaximumSize(preferredSize);
               nameField.setMinimumSize(preferredSize);
                add(extendPanel);
              
                // Must run after the spinners and labels exist; it greys them out unless flex cut
                // is on.
                enableFlexControls();
                constructed = true;
            }
            // Setting the text fires LabelListener, which writes the same name back into
            // settingName.
            nameField.setText(settingName);
            if (cutOffCheckBox != null) {
                cutOffCheckBox.setSelected(cutOffSheetValue);
            }
            mediaRewindCheckBox.setSelected(rewindMediaValue);
            flexCutCheckBox.setSelected(flexCutValue);
            cutLengthSpinner.setValue(cutLength);
            flexLengthSpinner.setValue(flexLength);
            flexPressureSpinner.setValue(flexPressure);
            fullPressureSpinner.setValue(fullPressure);
            // Programmatic selection fires actionPerformed, which stores the same index back into
            // OPOSValue.
            oposCombo.setSelectedIndex(OPOSValue);
            // Repeated after each reload so the enabled state follows a flexCutValue that may have
            // changed outside the panel.
            enableFlexControls();
            
            updating = false;
        }

        /**
         * Selecting the whole name on first focus lets the user type over the default name in one
         * go.
         */
        public void focusGained(final FocusEvent e) {
            if (firstTime) {
                nameField.selectAll();
                firstTime = false;
            }
        }

        public void focusLost(final FocusEvent e) {
        }

        /**
         * Each branch copies one control's state into its field and updates dependent controls, so
         * the fields always match what the user last chose.
         */
        public void actionPerformed(final ActionEvent evt) {

            if (evt.getSource() == cutOffCheckBox && cutOffCheckBox != null) {
                cutOffSheetValue = cutOffCheckBox.isSelected();
                mediaRewindCheckBox.setEnabled(!cutOffSheetValue);
                mediaRewindLabel.setEnabled(!cutOffSheetValue);
            }
            
            // Cut-off is re-enabled only if rewind is off and the cutter supports sheet cut-off,
            // so unchecking rewind does not expose a cut-off option the cutter does not support.
            if (evt.getSource() == mediaRewindCheckBox) {
                rewindMediaValue = mediaRewindCheckBox.isSelected();
                cutOffCheckBox.setEnabled(!rewindMediaValue && supportsSheetCutOff);
                cutOffLabel.setEnabled(!rewindMediaValue && supportsSheetCutOff);
            }

             // Toggling flex cut enables or disables the spinners, then copies all four spinner
             // values into the fields so fields and display agree.
             if (evt.getSource() == flexCutCheckBox) {
                flexCutValue = flexCutCheckBox.isSelected();
                enableFlexControls();

                flexLength = (Integer) flexLengthSpinner.getValue();                
                flexPressure = (Integer) flexPressureSpinner.getValue();                
                cutLength = (Integer) cutLengthSpinner.getValue();
                fullPressure = (Integer) fullPressureSpinner.getValue();                
            }

            if (evt.getSource() == oposCombo) {
                OPOSValue = oposCombo.getSelectedIndex();
            }
            
        }

        /**
         * Writes the changed spinner's value into its field unless updateProxy is loading values;
         * the casts rely on the number models holding Integer values.
         */
        public void stateChanged(ChangeEvent evt) {
            if (updating)
                return;
            
            if (evt.getSource() == flexLengthSpinner) {
                flexLength = (Integer) flexLengthSpinner.getValue();
            }
            if (evt.getSource() == flexPressureSpinner) {
                flexPressure = (Integer) flexPressureSpinner.getValue();
            }
            if (evt.getSource() == cutLengthSpinner) {
                cutLength = (Integer) cutLengthSpinner.getValue();
            }
            if (evt.getSource() == fullPressureSpinner) {
                fullPressure = (Integer) fullPressureSpinner.getValue();
            }
        }

        /**
         * Etched, lowered border with the title, plus 5-pixel inner padding on each side.
         */
        private Border getTitledBorder(String displayString) {
            final Border middleBorder = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
            final Border bd = BorderFactory.createTitledBorder(middleBorder, displayString);
            return BorderFactory.createCompoundBorder(bd, BorderFactory.createEmptyBorder(5, 5, 5, 5));
        }

        /**
         * All three document events copy the whole text, so settingName tracks every insert,
         * delete and attribute change in the name field.
         */
        private class LabelListener implements DocumentListener {

            public void insertUpdate(final DocumentEvent e) {
                settingName = nameField.getText();
            }

            public void removeUpdate(final DocumentEvent e) {
                settingName = nameField.getText();
            }

            public void changedUpdate(final DocumentEvent e) {
                settingName = nameField.getText();
            }
        }

        /**
         * The four spinners and their labels are enabled exactly when flexCutValue is true.
         */
        private void enableFlexControls() {
                cutLengthSpinner.setEnabled(flexCutValue);
                flexPressureSpinner.setEnabled(flexCutValue);
                flexLengthSpinner.setEnabled(flexCutValue);
                fullPressureSpinner.setEnabled(flexCutValue);
                
                cutLengthLabel.setEnabled(flexCutValue);
                flexPressureLabel.setEnabled(flexCutValue);
                flexLengthLabel.setEnabled(flexCutValue);
                fullPressureLabel.setEnabled(flexCutValue);
            }

    }
}
