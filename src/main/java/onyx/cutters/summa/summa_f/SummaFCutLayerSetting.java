/*
 * Holds the per-layer cutting parameters for this cutter (speed, offset, tool index, vacuum mode
 * and a display name) and builds the Swing panel that edits them. The panel is an inner class, so
 * its listeners write straight into the outer setting's public fields as the user changes
 * controls, while updateProxy copies name, speed and offset back into the controls. createProxy
 * registers each new panel with the proxy manager, and setName asks that manager to refresh them.
 * The first updateProxy call on a panel builds its widgets; later calls only refresh values.
 */
package onyx.cutters.summa.summa_f;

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
public class SummaFCutLayerSetting extends AbstractCutterSetting {

    /**
     * Inclusive bounds for the speed spinner; the no-argument constructor sets them to 1 and 100.
     */
    private int speedMin;
    private int speedMax;
    
    /**
     * Current speed, written by the speed spinner and read back into it on each refresh; defaults
     * to 30.
     */
    public int   speedValue;

    /**
     * Inclusive bounds for the offset spinner, 0.0 to 1.5 by default.
     */
    private double offsetMin;
    private double offsetMax;

    public double offsetValue;
    
    /**
     * 0 means normal, 1 reverse and 2 off, as set by actionPerformed; any other value leaves
     * normal selected when the panel is built.
     */
    public int vacSelection;

    /**
     * Index into the tool combo's item list, so 0 is Pen and 15 is Milling Multipass; reordering
     * the addItem calls changes what a stored index means.
     */
    public int toolSelected;
    
    public boolean cuttingTool;
    
    public SummaFCutLayerSetting() {
        initTransients();

        // The default name comes from the localized resource "default" rather than a fixed string.
        settingName = getString("default");
        speedMin = 1;
        speedMax = 100;
        speedValue = 30;
        offsetMin = 0.0;
        offsetMax = 1.5;
        offsetValue = 0.25;
    }

    /**
     * Chains to the default constructor, then overrides the speed range and starting value; the
     * offset defaults stay as set there.
     */
    public SummaFCutLayerSetting(int bladeLength, int downForceMin, int downForceMax, int speedMin, int speedMax, int speedValue) {
        this();
        this.speedMin = speedMin;
        this.speedMax = speedMax;
        this.speedValue = speedValue;
    }
    
    @Override
    public void setName(final String name) {
        // When the delegate queues the call, the method returns at once and the queued message
        // runs setName again later; only a call that is not queued changes the name.
        if(activeDelegate.queueActiveMethod(new IActiveMessage() {
            @Override
            public void performAction() {
                setName(name);
            }
        })) return;

        settingName = name;
        // Asks the proxy manager to refresh its panels so they show the new name.
        proxyManager.updateProxies();
    }

    @Override
    public JComponent createProxy(UIProperty property, UIType type) {
        // Each call builds a new panel and registers it with the proxy manager; the property and
        // type arguments do not affect which panel is made.
        return proxyManager.addProxy(new ConfigurationProxy());
    }
    
    /**
     * Looks up the text by this class and key through the shared resource provider.
     */
    private String getString(String key) {
        return ResourceProvider.Factory.getInstance().getString(this.getClass(), key);
    }

    private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, ChangeListener, IVisualProxy {

        /**
         * Guards the one-time widget build in updateProxy.
         */
        boolean constructed = false;
        
        JSpinner offsetSpinner;
        SpinnerNumberModel offsetModel;
        JSpinner speedSpinner;
        SpinnerNumberModel speedModel;

        JTextField nameField;

        /**
         * Lets focusGained select the name text only on the first focus, so later clicks place the
         * caret normally.
         */
        private boolean firstTime = true;
        /**
         * True while updateProxy pushes field values into the spinners, so stateChanged ignores
         * the change events that causes.
         */
        private boolean updating;
        
        private JRadioButton vacNormal;
        private JRadioButton vacReverse;
        private JRadioButton vacOff;
        private JComboBox    toolCombo;
        
        public JComponent getComponent() {
            return this;
        }

        public void updateProxy(Object requester) {
            // Set before any setValue call below so the spinners' own change events are not
            // written back into the fields.
            updating = true;
            if (constructed == false) {
                
            setLayout(new BorderLayout());
            setOpaque(false);
            
            /*
             * Name box.
             */
            JLabel nameLabel = new JLabel(getString("name"));
            nameField = new JTextField();
            // Every insert, removal or change in the name field copies the whole text into
            // settingName.
            nameField.getDocument().addDocumentListener(new LabelListener());
            nameField.addFocusListener(this);

            /*
             * Add everything to a BoxLayout.
             */
            JPanel namePanel = new JPanel();
            namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.X_AXIS));
            namePanel.add(nameLabel);
            namePanel.add(Box.createHorizontalStrut(5));
            namePanel.add(nameField);
            
            /*
             * Tool Selector 
             */
            // Make the label and the combo box.
            JLabel toolLabel = new JLabel("Tool");
            toolCombo = new JComboBox();
            toolCombo.setEditable(false);
            
            // Add possible cutting tools; the selected index is stored as the tool.
            toolCombo.addItem("Pen");
            toolCombo.addItem("Drag Knife");
            toolCombo.addItem("Cut Out Knife");
            toolCombo.addItem("Cut Out Knife Multipass");
            toolCombo.addItem("Kiss Cutting Knife");
            toolCombo.addItem("Creasing Wheel");
            toolCombo.addItem("Oscillating knife");
            toolCombo.addItem("POT");
            toolCombo.addItem("Rotary knife");
            toolCombo.addItem("V-Cut 45");
            toolCombo.addItem("V-Cut 30");
            toolCombo.addItem("V-cut 22.5");
            toolCombo.addItem("V-Cut 15");
            toolCombo.addItem("V-Cut 0");
            toolCombo.addItem("Milling");
            toolCombo.addItem("Milling Multipass");
            // The stored tool is selected before the listener is attached, so this initial
            // selection does not reach actionPerformed.
            toolCombo.setSelectedIndex(toolSelected);
            
            // Add ActionListener.
            toolCombo.addActionListener(this);

            /*
             * Offset box.
             */
            JLabel offsetLabel = new JLabel(getString("offset"));
            // Passing doubles makes the model hold Double values, which stateChanged relies on
            // when it casts; the step is 1.0.
            offsetModel = new SpinnerNumberModel(offsetValue, offsetMin, offsetMax, 1.0);
            offsetSpinner = new JSpinner(offsetModel);
            offsetSpinner.addChangeListener(this);
            
            /*
             * Speed Box
             */
            JLabel speedLabel = new JLabel(getString("speed"));
            // Passing ints makes the model hold Integer values, matching the cast in stateChanged.
            speedModel = new SpinnerNumberModel(speedValue, speedMin, speedMax, 1);
            speedSpinner = new JSpinner(speedModel);
            speedSpinner.addChangeListener(this);

           
            // Give all labels and input boxes a fixed size.
            Dimension d;
            // Fixing preferred, minimum and maximum sizes keeps BoxLayout from stretching the
            // labels; the speed label reuses the offset label's size so both rows line up.
            d = offsetLabel.getPreferredSize();
            d.width = Math.max(d.width, offsetLabel.getPreferredSize().width);
            offsetLabel.setPreferredSize(d);
            offsetLabel.setMinimumSize(d);
            offsetLabel.setMaximumSize(d);
            offsetLabel.setSize(d);
            speedLabel.setPreferredSize(d);
            speedLabel.setMinimumSize(d);
            speedLabel.setMaximumSize(d);
            speedLabel.setSize(d);

            Dimension d2;
            // Both spinners take the speed spinner's preferred size, so they have equal widths in
            // their rows.
            d2 = speedSpinner.getPreferredSize();
            d2.width = Math.max(d2.width, speedSpinner.getPreferredSize().width);
            offsetSpinner.setPreferredSize(d2);
            offsetSpinner.setMinimumSize(d2);
            offsetSpinner.setMaximumSize(d2);
            offsetSpinner.setSize(d2);
            speedSpinner.setPreferredSize(d2);
            speedSpinner.setMinimumSize(d2);
            speedSpinner.setMaximumSize(d2);
            speedSpinner.setSize(d2);
            
            /*
             * Add everything to a layout.
             */

            
            JPanel toolPanel = new JPanel();
            toolPanel.setLayout(new BoxLayout(toolPanel, BoxLayout.X_AXIS));
            toolPanel.add(toolLabel);
            toolPanel.add(Box.createHorizontalStrut(5));
            toolPanel.add(toolCombo);
            // Trailing glue takes the spare width, keeping label and control at the left of each
            // row.
            toolPanel.add(Box.createHorizontalGlue());

            JPanel offsetPanel = new JPanel();
            offsetPanel.setLayout(new BoxLayout(offsetPanel, BoxLayout.X_AXIS));
            offsetPanel.add(offsetLabel);
            offsetPanel.add(Box.createHorizontalStrut(5));
            offsetPanel.add(offsetSpinner);
            offsetPanel.add(Box.createHorizontalGlue());
       
            JPanel speedPanel = new JPanel();
            speedPanel.setLayout(new BoxLayout(speedPanel, BoxLayout.X_AXIS));
            speedPanel.add(speedLabel);
            speedPanel.add(Box.createHorizontalStrut(5));
            speedPanel.add(speedSpinner);
            speedPanel.add(Box.createHorizontalGlue());

            
            // Vacuum box
            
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
            
            // The group keeps at most one vacuum button selected at a time.
            ButtonGroup vacuumGroup = new ButtonGroup();

            vacuumGroup.add(vacNormal);
            vacuumGroup.add(vacReverse);
            vacuumGroup.add(vacOff);
            
            vacNormal.addActionListener(this);
            vacReverse.addActionListener(this);
            vacOff.addActionListener(this);
            
            // Normal is selected first as the fallback, then replaced when vacSelection is 1 or 2.
            vacNormal.setSelected(true);
            if (vacSelection==1)
                vacReverse.setSelected(true);
            else if (vacSelection==2)
                vacOff.setSelected(true);
            
            LayoutUtil.makeCompactGrid(vacuumPanel, 3, 1, 5, 5, 3, 3);
            
            // Settings Box
            JPanel settingsPanel = new JPanel();
            settingsPanel.setLayout(new BoxLayout(settingsPanel, BoxLayout.Y_AXIS));
            
            Border emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
            
            settingsPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(getString("settings")), emptyBorder));
            
            // Glue above and below the rows centers them vertically when the panel is taller than
            // its content.
            settingsPanel.add(Box.createVerticalGlue());
            settingsPanel.add(toolPanel);
            settingsPanel.add(offsetPanel);
            settingsPanel.add(speedPanel);
            settingsPanel.add(vacuumPanel);
            settingsPanel.add(Box.createVerticalGlue());

            
            // Add everything to the main panel.         
            add(namePanel, BorderLayout.NORTH);
            add(settingsPanel, BorderLayout.CENTER);

            // Set only after every widget exists, so later refreshes skip the build and reuse
            // these fields.
            constructed = true;
            }
            
            
            
            
            /*
             * Refresh the fields from the setting.
             */
            nameField.setText(settingName);
            speedModel.setValue(speedValue);
            offsetModel.setValue(offsetValue);
            // Cleared so later user edits in the spinners update the fields again.
            updating = false;
        }

        public void focusGained(FocusEvent event) {
            // Selecting all the text on first focus lets the user type a new name over the
            // default.
            if (firstTime) {
                nameField.selectAll();
                firstTime = false;
            }
        }

        public void focusLost(FocusEvent event) {
        }

        public void actionPerformed(ActionEvent event) {
            // The tool combo stores its index; the vacuum buttons store 0 (normal), 1 (reverse)
            // or 2 (off) in vacSelection.
            if (event.getSource() == toolCombo) {
                // Returns early so a tool change never touches vacSelection.
                toolSelected = toolCombo.getSelectedIndex();
                return;
            }            
            if (event.getSource() == vacNormal) {
                vacSelection = 0;
            } else if (event.getSource() == vacReverse) {
                vacSelection = 1;
            } else if (event.getSource() == vacOff) {
                vacSelection = 2;
            }
            
        }

	@Override
	public void stateChanged(ChangeEvent ce) {
            // For example, when updateProxy sets speed 30 while updating is true, the event is
            // ignored; a user change to 45 afterwards sets speedValue to 45.
            if (updating == false) {
                if (ce.getSource() == speedSpinner) {
                    speedValue = (Integer)speedModel.getValue();
                } else if (ce.getSource() == offsetSpinner) {
                    offsetValue = (Double)offsetModel.getValue();
                }
            }
        }
        private Border getTitledBorder(String titled) {
            return BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), titled),
                    BorderFactory.createEmptyBorder(5, 5, 5, 5));
        }
        /**
         * Keeps settingName equal to the name field's text on every document event.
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
