/*
 * Holds the cutter-level setting for Elitron: a name and a rotate-180 flag that
 * ElitronCutterDriver reads when it writes a file. createProxy supplies Swing panels, registered
 * with the inherited proxyManager, that edit this object directly. A panel builds its widgets on
 * its first updateProxy call and only resets the name text on later calls. The document listener
 * on the name field copies each edit into settingName, and the checkbox handler copies each click
 * into rotate180. All panels made by one setting are inner instances sharing these fields.
 */
package onyx.cutters.icut;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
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

public class ElitronCutterSetting extends AbstractCutterSetting {
    /**
     * Read by ElitronCutterDriver.open: when true the driver applies a zero-angle rotation, when
     * false a 180-degree one. It starts false and changes only through a panel's checkbox.
     */
    public boolean rotate180;
    
    /**
     * The defaults are the name "Default" and no rotation; initTransients is called first.
     */
    public ElitronCutterSetting() {
        initTransients();

        settingName = "Default";
        rotate180 = false;
    }
    
    /**
     * Sets the name and has proxyManager refresh its proxies, so panels already shown can pick up
     * the new text.
     */
    public void setName(String name) {
        settingName = name;
        proxyManager.updateProxies();
    }

    /* (non-Javadoc)
      * @see onyx.core.beans.UIEnabledBeanSupport#createProxy(onyx.framework.ui.UIProperty, onyx.framework.ui.UIType)
      */
    public JComponent createProxy(UIProperty uiProperty, UIType context) {
        // A new panel is built and registered on every call; its widgets are created on its first
        // updateProxy call.
        return proxyManager.addProxy(new ConfigurationProxy());
    }

    private class ConfigurationProxy extends JPanel implements ActionListener,
                                                               FocusListener, ChangeListener, IVisualProxy {
        /**
         * Makes the widget build happen once per panel; it is set at the end of that build.
         */
        private boolean constructed = false;
        /**
         * True while updateProxy runs, and stateChanged returns early in that window.
         */
        private boolean updating = false;
        private JTextField nameField;
        /**
         * Lets focusGained select the name text on the first focus only.
         */
        private boolean firstTime = true;
        
        private JLabel rotate180Label;
        private JCheckBox rotate180Check;

        @Override public JComponent getComponent() {
            return this;
        }

        public void updateProxy(Object context) {
            updating = true;

            // Widgets are created only on the first call; later calls just reset the name text
            // below.
            if (!constructed) {
                setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
                setOpaque(false);

                nameField = new JTextField();
                nameField.getDocument().addDocumentListener(new LabelListener());
                nameField.addFocusListener(this);
                JLabel label = new JLabel(ZCCCutter
                                              .getString("name"));

                JPanel box = new JPanel();
                box.setOpaque(false);
                box.setLayout(new BorderLayout());
                box.add(label, BorderLayout.WEST);
                box.add(nameField, BorderLayout.CENTER);

                add(box);

                JPanel settingsPanel = new JPanel();
                settingsPanel.setLayout(new SpringLayout());
                settingsPanel.setOpaque(false);

                rotate180Label = new JLabel(ZCCCutter
                                              .getString("rotate_180"));
                rotate180Check = new JCheckBox();
                rotate180Check.addActionListener(this);

                settingsPanel.add(rotate180Check);
                settingsPanel.add(rotate180Label);
                
                // This is the only place the checkbox is synced from rotate180, so a later refresh
                // does not reflect outside changes to the flag. setSelected fires no ActionEvent,
                // so the build does not write the flag back.
                rotate180Check.setSelected(rotate180);

                // A one-row, two-column grid for the checkbox and its label; the counts must match
                // the children added to the panel.
                LayoutUtil.makeCompactGrid(settingsPanel, 1, 2, 5, 5, 3, 3);
                add(Box.createVerticalStrut(5));
                add(settingsPanel);
                add(Box.createVerticalStrut(5));
                constructed = true;
            }

            // Rewriting the text fires LabelListener, which stores the same text back in
            // settingName; between the removal and insertion events settingName is briefly empty.
            nameField.setText(settingName);
            
            updating = false;
        }

        /* (non-Javadoc)
              * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
              */
        public void stateChanged(ChangeEvent e) {
            if (updating) {
                return;
            }

        }
        
        /* (non-Javadoc)
              * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
              */
        public void actionPerformed(ActionEvent e) {
            Object source = e.getSource();
            // Each click copies the checkbox state into rotate180 at once, and the driver reads
            // that value on its next open.
            if (source == rotate180Check && rotate180Check != null){
                rotate180 = rotate180Check.isSelected();
            }
                
        }

        /* (non-Javadoc)
              * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
              */
        public void focusGained(FocusEvent e) {
            // Selects the whole name on the field's first focus, so typing replaces it;
            // focusGained does nothing after that.
            if ((e.getSource() == nameField) && (firstTime)) {
                nameField.selectAll();
                firstTime = false;
            }
        }

        /* (non-Javadoc)
              * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
              */
        public void focusLost(FocusEvent e) {
        }

        private Border getTitledBorder(String title) {
            return BorderFactory.createCompoundBorder(new TitledBorder(
                                                          BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), title),
                                                      BorderFactory.createEmptyBorder(5, 5, 5, 5));
        }

        /**
         * Every document callback copies the field's full text into settingName, so the stored
         * name matches the field after any edit.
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
