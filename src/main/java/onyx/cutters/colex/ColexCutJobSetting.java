/*
 * Links the cut-job fields to a configuration panel that writes straight into them. The name is
 * written on every keystroke, the rotate flag on each check-box click and the format on each combo
 * selection. setName is the outside route for renaming, and it asks the proxy manager to refresh
 * every panel. The panel builds its controls once, on its first updateProxy call. Later calls only
 * copy settingName back into the name field, so the check box and combo keep whatever they show.
 */
package onyx.cutters.colex;

import java.awt.BorderLayout;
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
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.core.cutter.AbstractCutterSetting;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

/**
 * Cut-job setting for the Colex cutter: holds the setting name (inherited settingName), whether
 * the job is rotated 180 degrees and the output format (OXF or XML), and builds the Swing panel
 * that edits them.
 */
public class ColexCutJobSetting extends AbstractCutterSetting {
    public boolean rotate180;
    /**
     * Starts as OXF, and afterwards changes only when another entry is picked in the format combo.
     */
    private ColexCutter.OutputFormat outputFormat;

    public ColexCutJobSetting() {
        initTransients();
        settingName = "Default";
        rotate180 = false;
        outputFormat = ColexCutter.OutputFormat.OXF;
    }

    public ColexCutter.OutputFormat getOutputFormat() {
        return outputFormat;
    }
    /**
     * The name field's listener writes settingName without any refresh. This method instead pushes
     * the new name to every registered panel through updateProxies.
     */
    public void setName(String name) {
        settingName = name;
        proxyManager.updateProxies();
    }

    private class ConfigurationProxy extends JPanel implements ActionListener,
        FocusListener, ChangeListener, IVisualProxy {

       private boolean constructed = false;
       private boolean updating = false;
       private JTextField nameField;
       /**
        * Lets focusGained select the whole name only on the first focus, so the default text can
        * be typed over. Later focus leaves the selection alone.
        */
       private boolean firstTime = true;
       private JLabel rotate180Label;
       private JCheckBox rotate180Check;
       private JComboBox<ColexCutter.OutputFormat> formatCombo;

       ConfigurationProxy() {
       }

       public JComponent getComponent() {
           return this;
       }

       public void updateProxy(Object data) {
           // Raised before the controls are built and before the name text is set, and lowered
           // only at the end. stateChanged returns early while it is set.
           updating = true;
           if (!constructed) {
               setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
               setOpaque(false);
               nameField = new JTextField();
               nameField.getDocument().addDocumentListener(new LabelListener());
               nameField.addFocusListener(this);

               JLabel nameLabel = new JLabel(ColexCutter.getString("name"));
               JPanel namePanel = new JPanel();
               namePanel.setOpaque(false);
               namePanel.setLayout(new BorderLayout());
               namePanel.add(nameLabel,BorderLayout.WEST);
               namePanel.add(nameField,BorderLayout.CENTER);
               add(namePanel);

               JPanel endCut = new JPanel();
               endCut.setLayout(new SpringLayout());
               endCut.setOpaque(false);

               rotate180Label = new JLabel(
                   ColexCutter.getString("rotate_180"));
               rotate180Check = new JCheckBox();
               rotate180Check.addActionListener(this);

               endCut.add(rotate180Check);
               endCut.add(rotate180Label);
               // Set after the listener is added, but setSelected on a check box fires no
               // ActionEvent, so actionPerformed does not run here.
               rotate180Check.setSelected(rotate180);
               LayoutUtil.makeCompactGrid(endCut, 1, 2, 5, 5, 3, 3);

               add(Box.createVerticalStrut(5));
               add(endCut);
               add(Box.createVerticalStrut(5));

               JPanel formatPanel = new JPanel();
               formatPanel.setOpaque(false);
               formatPanel.setLayout(new BoxLayout(formatPanel, BoxLayout.X_AXIS));
               formatCombo = new JComboBox<ColexCutter.OutputFormat>(ColexCutter.OutputFormat.values());
               // The selection is made before the listener is added, so building the panel fires
               // no action and leaves outputFormat unchanged.
               formatCombo.setSelectedItem(outputFormat);
               formatCombo.addActionListener(this);
               formatPanel.add(new JLabel(ColexCutter.getString("output_format")));
               formatPanel.add(Box.createHorizontalStrut(5));
               formatPanel.add(formatCombo);
               formatPanel.add(Box.createHorizontalGlue());
               add(formatPanel);
               add(Box.createVerticalStrut(5));
               constructed = true;
           }
           // Runs on every call, unlike the construction above. setText fires document events, and
           // LabelListener copies the same text back into settingName.
           nameField.setText(settingName);
           updating = false;
       }

       public void stateChanged(ChangeEvent evt) {
           if (updating) {
               return;
           }

       }

       public void actionPerformed(ActionEvent evt) {
           // A check-box click stores rotate180 and returns. Any other source falls through to the
           // combo test, which stores the chosen format.
           if (evt.getSource() == rotate180Check && rotate180Check!=null) {
                rotate180 = rotate180Check.isSelected();
                return;
           }
           if (evt.getSource() == formatCombo) {
                outputFormat = (ColexCutter.OutputFormat) formatCombo.getSelectedItem();
           }
       }

       public void focusGained(FocusEvent e) {
           if (e.getSource() == nameField && firstTime) {
               nameField.selectAll();
               firstTime = false;
           }
       }

       public void focusLost(FocusEvent e) {
       }

       /**
        * Copies the whole field text into settingName on every insert, removal or attribute
        * change, so the setting matches the field after each keystroke without going through
        * setName.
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

       private Border getTitledBorder(String name) {
           return BorderFactory.createCompoundBorder(
                   new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), name),
                   BorderFactory.createEmptyBorder(5, 5, 5, 5));
       }
    }

    /**
     * Ignores property and type. Every call registers a new ConfigurationProxy with the proxy
     * manager and returns it.
     */
    public JComponent createProxy(UIProperty property, UIType type) {
        return proxyManager.addProxy(new ConfigurationProxy());
    }

}
