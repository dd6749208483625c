/*
 * Holds one layer's cutter parameters (name, tool index, knife velocity, knife pressure and
 * whether velocity and pressure are sent) and builds a Swing panel that edits those fields in
 * place. createProxy hands the panel to proxyManager only for the configuration UI, and
 * updateProxy builds the controls once, seeded from the current field values. After that, the
 * panel's listeners write every change straight back into the outer fields, while the updating
 * flag silences them during construction. The chosen tool's position counted from the end of the
 * tool list decides which velocity and pressure controls stay visible.
 */
package onyx.cutters.summa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collection;
import java.util.LinkedList;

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
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.core.cutter.AbstractCutterSetting;
import onyx.core.cutter.ICutterSetting;
import onyx.cutters.languages.dmpl.DMPL;
import onyx.cutters.languages.dmpl.DMPLSetting;
import onyx.cutters.languages.dmpl.DMPLTool;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

@LanguageResourceKey("cutters/summa")
public class SummaCutLayerSetting extends AbstractCutterSetting {
    private LinkedList<DMPLSetting> settings;
    /**
     * Velocity choices in descending order; a combo index maps back to a value by parsing the
     * string at that index.
     */
    private String[] knifeVelocityValues = {"1000", "900", "800", "700", "600", "500", "400", "300", "200", "100"};
    public boolean knifeTool;  // if knife tool is selected
    public boolean flexTool;  // if flex tool is selected
    /**
     * Index into both supportedTools and toolCombo; it must be below the tool count when the panel
     * is built.
     */
    public int toolSelected; // index of the currently selected tool
    public int knifeVelocity;
    public int knifePressure;
    /**
     * Set only by the two-argument constructor; updateProxy reads its length, so it must be set
     * before the panel is first shown.
     */
    private DMPLTool[] supportedTools;  // stores an array of DMPLTools
    /**
     * Upper bound of the knife pressure spinner; the lower bound is 0.
     */
    private int maxPressure;
    public boolean sendVelocity;
    public boolean sendPressure;
    public boolean UseCutterDefault;

    /**
     * Defaults give knife tool, velocity 400, pressure 120, pressure ceiling 400, both overrides
     * sent.
     */
    public SummaCutLayerSetting() {
        initTransients();
        settings = new LinkedList<DMPLSetting>();
        super.settingName = "Layer Default";
        this.knifeTool = true;
        this.flexTool = false;
        this.toolSelected = 0;
        this.knifeVelocity = 400;
        this.knifePressure = 120;
        this.maxPressure = 400;
        this.sendVelocity = true;
        this.sendPressure = true;
    }

    /**
     * Keeps supTools and maxPressure; other fields take the no-argument defaults.
     */
    public SummaCutLayerSetting(DMPLTool[] supTools, int maxPressure) {
        // Runs the defaults first, then replaces only the tool list and pressure ceiling.
        this();
        this.supportedTools = supTools;
        this.maxPressure = maxPressure;
        this.settings.addAll(settings);
    }

    @Override
    public void initTransients() {
        // The no-argument constructor calls this before settings is assigned, so the null check
        // keeps that first call from failing.
        super.initTransients();
        if (settings != null) {
            for (DMPLSetting setting : settings) {
                setting.initTransients();
            }
        }
    }

    /**
     * Hands out the live list, so changes made through it change this setting.
     */
    public Collection<DMPLSetting> getSettings() {
        return settings;
    }

    /**
     * Any other UI property gets a bare JPanel that is not registered with proxyManager.
     */
    public JComponent createProxy(UIProperty uiProperty, UIType uiType) {
        if (uiProperty == ICutterSetting.CONFIGURATION_UI)
            return proxyManager.addProxy(new ConfigurationProxy());
        else
            return new JPanel();
    }

    /**
     * Strings are looked up against SummaCutterSetting's resources, not this class's.
     */
    private static String getString(String string) {
        return ResourceProvider.Factory.getInstance().getString(SummaCutterSetting.class, string);
    }

    /**
     * Edits the outer setting's fields directly; it keeps no copy of its own.
     */
    private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, ChangeListener, IVisualProxy {
        /**
         * Guards updateProxy so the controls are built once; later calls only refresh visibility.
         */
        boolean constructed = false;
        /**
         * True while updateProxy runs; setSelectedIndex and setValue during construction fire
         * events, and actionPerformed and stateChanged return early instead of overwriting fields.
         */
        private boolean updating = false;
        JTextField nameField;
        /**
         * Makes only the first focus of the name field select its whole text.
         */
        boolean firstTime = true;
        private JComboBox toolCombo;
        private JComboBox velocityCombo;
        private JSpinner knifePressureSpinner;
        private JSpinner dragOffsetSpinner;
        private JSpinner penPressureSpinner;
        private JSpinner pouncePressureSpinner;
        private JSpinner pounceGapSpinner;
        private JLabel toolLabel;
        private JLabel velocityLabel;
        private JLabel knifePressureLabel;
        private JLabel dragOffsetLabel;
        private JLabel penPressureLabel;
        private JLabel pouncePressureLabel;
        private JLabel pounceGapLabel;
        private JCheckBox velocityCheckBox;  //defines whether to send velocity override or not
        private JCheckBox pressureCheckBox;  //defines whether to send pressure override or not
        private JLabel sendVelocityLabel;
        private JLabel sendKnifePressureLabel;
        private boolean toolSetting = false;

        public JComponent getComponent() {
            return this;
        }

        /**
         * newValue is ignored; the controls read the outer fields directly.
         */
        public void updateProxy(Object newValue) {
            updating = true;
            
            if (!constructed) {
                // create the GUI if it needs it
                setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
                setAlignmentX(Box.CENTER_ALIGNMENT);
                
                JLabel nameLabel = new JLabel(getString("name"));
                nameField = new JTextField();
                nameField.getDocument().addDocumentListener(new LabelListener());
                nameField.addFocusListener(this);
                
                JPanel box = new JPanel();
                box.setLayout(new BoxLayout(box, BoxLayout.X_AXIS));
                box.add(nameLabel);
                box.add(Box.createHorizontalStrut(5));
                box.add(nameField);
                
                add(box);
                add(Box.createVerticalStrut(10));                

                JPanel controlPanel = new JPanel();
                controlPanel.setLayout(new SpringLayout());
                controlPanel.setBorder(getTitledBorder(DMPL.getString("dmpl_tool_settings")));
                controlPanel.setOpaque(false);
                
                // Counts label/control pairs so makeCompactGrid gets the right row total; five
                // rows are added below.
                int rowCount = 0;
                
                //fill the tool combo with the names of the supported tools
                toolCombo = new JComboBox();
                toolCombo.setOpaque(false);
                toolCombo.addActionListener(this);
                for (int toolCounter = 0; toolCounter < supportedTools.length; toolCounter++)
                {
                    toolCombo.addItem(supportedTools[toolCounter].getToolName());
                }      
                // Fires an action event, which is ignored because updating is still true.
                toolCombo.setSelectedIndex(toolSelected);
                
                toolLabel = new JLabel(DMPL.getString("dmpl_setting_tool_name"));
                controlPanel.add(toolLabel);
                controlPanel.add(toolCombo);
                
                rowCount++;

                sendVelocityLabel = new JLabel(DMPL.getString("dmpl_velocity_override"));
                
                velocityCheckBox = new JCheckBox();
                velocityCheckBox.addActionListener(this);
                velocityCheckBox.setSelected(sendVelocity);
                
                controlPanel.add(sendVelocityLabel);
                controlPanel.add(velocityCheckBox);
                
                rowCount++;
                
                velocityCombo = new JComboBox();
                velocityCombo.setOpaque(false);
                velocityCombo.addActionListener(this);
                // If knifeVelocity matches no entry, say 450, no index is set, and the combo keeps
                // its first item as selected (the first element added to an empty
                // DefaultComboBoxModel is selected), so the write-back below turns 450 into 1000.
                // The default 400 selects index 6.
                for (int velocityCounter = 0; velocityCounter < knifeVelocityValues.length; velocityCounter++)
                {
                    velocityCombo.addItem(knifeVelocityValues[velocityCounter]);
                    if (knifeVelocity == Integer.parseInt(knifeVelocityValues[velocityCounter]))
                    {
                        velocityCombo.setSelectedIndex(velocityCounter);
                    }
                }

                
                // add string "Knife Velocity" with combo box to GUI
                velocityLabel = new JLabel(DMPL.getString("dmpl_setting_velocity_name"));
                // Velocity controls start greyed out when the velocity override is off.
                velocityLabel.setEnabled(sendVelocity);
                velocityCombo.setEnabled(sendVelocity);
                controlPanel.add(velocityLabel);
                controlPanel.add(velocityCombo);
                rowCount++;

                sendKnifePressureLabel = new JLabel(DMPL.getString("dmpl_pressure_override"));
                
                pressureCheckBox = new JCheckBox();
                pressureCheckBox.addActionListener(this);
                pressureCheckBox.setSelected(sendPressure);
                
                controlPanel.add(sendKnifePressureLabel);
                controlPanel.add(pressureCheckBox);
                
                rowCount++;

                // Starts at 120 in the range 0 to maxPressure, then takes the stored pressure.
                SpinnerNumberModel knifePressureModel = new SpinnerNumberModel(120, 0, maxPressure, 1);
                knifePressureSpinner = new JSpinner(knifePressureModel);
                knifePressureSpinner.setOpaque(false);
                knifePressureSpinner.addChangeListener(this);
                knifePressureSpinner.setValue(knifePressure);   
                
                // add string "Knife Pressure" with spinner to GUI
                knifePressureLabel = new JLabel(DMPL.getString("dmpl_setting_knife_pressure_name"));
                // Pressure controls start greyed out when the pressure override is off.
                knifePressureLabel.setEnabled(sendPressure);
                knifePressureSpinner.setEnabled(sendPressure);
                controlPanel.add(knifePressureLabel);
                controlPanel.add(knifePressureSpinner);
                rowCount++;
                
                // Reads the values back so the fields match what the controls actually show, such
                // as a velocity snapped to a combo entry.
                knifePressure = (Integer) knifePressureSpinner.getValue();
                knifeVelocity = Integer.parseInt(knifeVelocityValues[velocityCombo.getSelectedIndex()]);

                // Lays the panel out as rowCount rows of two columns, label and control.
                LayoutUtil.makeCompactGrid(controlPanel, rowCount, 2, 5, 5, 3, 3);
                
                JPanel xmlPanel = new JPanel();
                xmlPanel.setOpaque(false);
                BoxLayout scanBox1 = new BoxLayout(xmlPanel, BoxLayout.X_AXIS);
                xmlPanel.setLayout(scanBox1);
                xmlPanel.add(Box.createHorizontalGlue());
                xmlPanel.add(controlPanel);
                xmlPanel.add(Box.createHorizontalGlue());
                
                int width = Math.max(nameField.getPreferredSize().width, nameField.getPreferredSize().width);
                // The LabelListener is already attached, so this write passes through it and
                // stores the same text back into settingName.
                nameField.setText(settingName);
                add(xmlPanel);

                constructed = true;

            }


            updating = false;
            // Must come after updating is cleared, since enablePressureControls returns early
            // while it is true.
            enablePressureControls();
            

        }

        /**
         * Once firstTime is cleared, later focus leaves any selection as it is.
         */
        public void focusGained(FocusEvent e) {
            if (firstTime) {
                nameField.selectAll();
                firstTime = false;
            }
        }

        public void focusLost(FocusEvent e) {
        }

        /**
         * Each source updates only its own field; several if blocks run against one event, but one
         * event matches at most one source.
         */
        public void actionPerformed(ActionEvent e) {
            if (updating) return;
            if (e.getSource() == toolCombo) {
                toolSelected = toolCombo.getSelectedIndex();
                enablePressureControls();
            }
            if (e.getSource() == velocityCombo) {
                // With index 6 selected, "400" is parsed and stored as 400.
                knifeVelocity = Integer.parseInt(knifeVelocityValues[velocityCombo.getSelectedIndex()]);
            }
            if (e.getSource() == velocityCheckBox) {
                // Unticking keeps the last velocity value but greys out its controls.
                sendVelocity = velocityCheckBox.isSelected();
                velocityLabel.setEnabled(sendVelocity);
                velocityCombo.setEnabled(sendVelocity);
            }
            if (e.getSource() == pressureCheckBox) {
                // Unticking keeps the last pressure value but greys out the spinner and its label.
                sendPressure = pressureCheckBox.isSelected();
                knifePressureLabel.setEnabled(sendPressure);
                knifePressureSpinner.setEnabled(sendPressure);
            }
        }

        public void stateChanged(ChangeEvent e) {
            if (updating) return;
            if (e.getSource() == knifePressureSpinner) {
                // The spinner holds Integer values because its model was built from int arguments.
                knifePressure = (Integer) knifePressureSpinner.getValue();
            }
        }

        private Border getTitledBorder(String title) {
            return BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), title),
                    BorderFactory.createEmptyBorder(5, 5, 5, 5));
        }

        /**
         * Classifies the selected tool by how far it sits from the end of the list, then shows or
         * hides the matching controls.
         */
        private void enablePressureControls()
        {
            if (updating) return;
            int toolCount = toolCombo.getItemCount();
            // With six tools, the knife case covers indices 1 and 2 (6 - 1 = 5, 6 - 2 = 4).
            if (toolCount - toolSelected == 4 || toolCount - toolSelected == 5)
                knifeTool= true;
            else
                knifeTool = false;
            // The last tool in the list is treated as flex; with six tools, that is index 5.
            if ((toolCount) == (toolSelected + 1))
                flexTool = true;
            else
                flexTool = false;

            // Flex hides every velocity and pressure control; a tool that is neither knife nor
            // flex keeps the velocity controls but hides the pressure ones. Hiding leaves
            // sendPressure and sendVelocity as they were.
            knifePressureSpinner.setVisible(knifeTool && !flexTool);
            knifePressureLabel.setVisible(knifeTool && !flexTool);
            velocityCombo.setVisible(!flexTool);
            velocityLabel.setVisible(!flexTool);
            pressureCheckBox.setVisible(knifeTool && !flexTool);
            sendKnifePressureLabel.setVisible(knifeTool && !flexTool);
            velocityCheckBox.setVisible(!flexTool);
            sendVelocityLabel.setVisible(!flexTool);
            
        }
        
        /**
         * Every insert, removal or attribute change copies the field's full text into settingName,
         * so the name is always current.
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
