/*
 * Stores a DYSS cut layer's name and its tool number, 1 to 8, and offers one Swing panel to edit
 * them. The panel writes edits straight into the outer fields: the name on every text change and
 * the tool on each combo selection. setName changes the name from code and refreshes every
 * registered panel, and each panel's updateProxy then copies the name back into its field.
 */
package onyx.cutters.dyss;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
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

/**
 * Cut-layer setting for the DYSS cutter: holds the setting name and the tool (HPGL pen 1 to 8)
 * the layer is cut with.
 */
public class DYSSCutLayerSetting extends AbstractCutterSetting {
    /** The pens to choose from; toolSelected is the position in this list plus one. */
    private static final String[] TOOLS = {"1", "2", "3", "4", "5", "6", "7", "8"};

    /**
     * One-based tool number; the combo box index is this value minus one, so it must stay between
     * 1 and 8 for the combo to show it.
     */
    public int toolSelected;

    public DYSSCutLayerSetting() {
        initTransients();
        settingName = "Default";
        toolSelected = 1;
    }

    public void setName(String name) {
        // Refreshing the proxies pushes the new name into every open panel's text field.
        settingName = name;
        proxyManager.updateProxies();
    }

    /**
     * Editing panel for this layer setting: a name field and a tool combo box.
     */
    private class ConfigurationProxy extends JPanel implements ActionListener,
        FocusListener, ChangeListener, IVisualProxy {

       private boolean constructed = false;
       private boolean updating = false;
       private JTextField nameField;
       private boolean firstTime = true;
       private JComboBox toolCombo;

       /**
        * Creates no components; they are built on the first updateProxy call, so the panel stays
        * empty until then.
        */
       ConfigurationProxy() {
       }

       public JComponent getComponent() {
           return this;
       }

       public void updateProxy(Object data) {
           // Set for the whole refresh so that listeners can tell programmatic changes from user
           // edits; stateChanged checks it.
           updating = true;
           if (!constructed) {
               setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
               setOpaque(false);
               nameField = new JTextField();
               nameField.getDocument().addDocumentListener(new LabelListener());
               nameField.addFocusListener(this);
               JLabel nameLabel = new JLabel(DYSSCutter.getString("name"));
               JPanel namePanel = new JPanel();
               namePanel.setOpaque(false);
               namePanel.setLayout(new BorderLayout());
               namePanel.add(nameLabel,BorderLayout.WEST);
               namePanel.add(nameField,BorderLayout.CENTER);
               add(namePanel);

               JLabel toolLabel = new JLabel(DYSSCutter.getString("tool"));
               toolCombo = new JComboBox(TOOLS);
               toolCombo.setEditable(false);
               // The combo shows toolSelected only when it is first built; later refreshes update
               // only the name.
               toolCombo.setSelectedIndex(toolSelected - 1);
               toolCombo.addActionListener(this);

               JPanel toolNamePanel = new JPanel();

               toolNamePanel.setLayout(new BoxLayout(toolNamePanel, BoxLayout.X_AXIS));
               toolNamePanel.add(toolLabel);
               toolNamePanel.add(Box.createHorizontalStrut(5));
               toolNamePanel.add(toolCombo);
               toolNamePanel.add(Box.createHorizontalGlue());

               add(Box.createVerticalStrut(5));
               add(toolNamePanel);
               add(Box.createVerticalStrut(5));

               constructed = true;
           }
           // setText fires LabelListener, which stores the same text back in settingName.
           nameField.setText(settingName);
           updating = false;
       }

       public void stateChanged(ChangeEvent evt) {
           if (updating) {
               return;
           }

       }

       public void actionPerformed(ActionEvent evt) {
           if (evt.getSource() == toolCombo ) {
                // Example: index 0 gives tool 1, and index 7 gives tool 8.
                toolSelected = toolCombo.getSelectedIndex() + 1;
               return;
           }

       }

       public void focusGained(FocusEvent e) {
           // Only the first focus on the name field selects its text, so typing replaces the
           // default name.
           if (e.getSource() == nameField && firstTime) {
               nameField.selectAll();
               firstTime = false;
           }
       }

       public void focusLost(FocusEvent e) {
       }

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

    public JComponent createProxy(UIProperty property, UIType type) {
        // The property and UI type are ignored: every request gets a configuration panel
        // registered with proxyManager.
        return proxyManager.addProxy(new ConfigurationProxy());
    }

}
