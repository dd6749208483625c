/*
 * Holds a named, ordered list of HPGL settings and builds a Swing form for editing them.
 * ConfigurationProxy places a name field above a two-column grid with a label and an editor for
 * each user-configurable setting, and gives both the same width. A document listener copies every
 * edit of the name field into the inherited settingName, and each proxy update copies settingName
 * back into the field. initTransients forwards to every held setting so their transient state is
 * rebuilt too.
 */
package onyx.cutters.datagraph;

import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.core.cutter.AbstractCutterSetting;
import onyx.cutters.languages.hpgl2.HPGLSetting;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

/**
 * CutterSetting for the allen datagraph cutter. Holds user-modifiable
 * cutter settings.
 * 
 */
public class DatagraphCutterSetting extends AbstractCutterSetting {

    /**
     * Order is kept and sets the order of the rows in the form.
     */
    private LinkedList<HPGLSetting> settings;

    public DatagraphCutterSetting() {
        // Runs before settings is assigned, so the null check in initTransients skips the
        // per-setting loop and only the superclass part runs.
        initTransients();

        settings = new LinkedList<HPGLSetting>();

        settingName = DatagraphCutter.getString("default");
    }

    /**
     * Create a setting with the supplied values.
     *
     * @param settings HPGL settings to add
     */
    public DatagraphCutterSetting(LinkedList<HPGLSetting> settings) {
        this();
        
        // The elements are copied into this object's own list, so later changes to the argument's
        // list do not affect it.
        this.settings.addAll(settings);
    }

    @Override
    public void initTransients() {
        super.initTransients();

        // settings is null during construction. On later calls, each held setting rebuilds its own
        // transient state.
        if (settings != null) {
            for (HPGLSetting s : settings) {
                s.initTransients();
            }
        }
    }

    public Collection<HPGLSetting> getSettings() {
        // Returns the live list rather than a copy, so callers' changes alter this setting.
        return settings;
    }

    public JComponent createProxy(UIProperty property, UIType type) {
        // Each call registers a new ConfigurationProxy with the inherited proxy manager.
        return proxyManager.addProxy(new ConfigurationProxy());
    }

    /**
     * Inner class for the configuration UI
     */
    private class ConfigurationProxy extends JPanel
            implements FocusListener, IVisualProxy {

        JTextField nameField;
        boolean constructed = false;
        boolean firstTime = true;

        public ConfigurationProxy() {
            // Builds the form at once, so the panel is complete before the manager sends any
            // update.
            updateProxy(new Object());
        }

        public JComponent getComponent() {
            return this;
        }

        public void updateProxy(Object state) {
            if (!constructed) {
                this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

                this.setAlignmentX(JPanel.CENTER_ALIGNMENT);

                JLabel nameLabel = new JLabel(DatagraphCutter.getString("name"));
                nameField = new JTextField();

                nameField.addFocusListener(this);
                nameField.getDocument().addDocumentListener(
                        new LabelListener());

                JPanel tmp = new JPanel();
                tmp.setLayout(new BoxLayout(tmp, BoxLayout.X_AXIS));
                tmp.add(nameLabel);
                tmp.add(Box.createHorizontalStrut(5));
                tmp.add(nameField);
                this.add(tmp);

                this.add(Box.createVerticalStrut(10));

                JPanel panel = new JPanel();
                panel.setLayout(new SpringLayout());

                int nRows = 0;

                for (HPGLSetting s : settings) {
                    // Settings not marked user-configurable get no row, and nRows counts only the
                    // rows that are added.
                    if (s.isUserConfigurable()) {
                        JLabel label = new JLabel();
                        JComponent comp = null;

                        label.setText(s.getName());
                        comp = s.createProxy(HPGLSetting.CONFIGURATION_UI, null);

                        // A null proxy fails this check, so opacity is set only on a real
                        // component.
                        if(comp instanceof JComponent) {
                            comp.setOpaque(false);
                        }

                        panel.add(label);
                        panel.add(comp);

                        nRows++;

                    }
                }

                // nRows must equal the number of label and editor pairs added, two cells each, for
                // the grid to match its children.
                LayoutUtil.makeCompactGrid(panel, nRows, 2, 5, 5, 3, 3);
                panel.setOpaque(false);

                JPanel alignPanel = new JPanel();

                alignPanel.setOpaque(false);
                alignPanel.setLayout(new BoxLayout(alignPanel, BoxLayout.X_AXIS));
                alignPanel.add(Box.createHorizontalGlue());
                alignPanel.add(panel);
                alignPanel.add(Box.createHorizontalGlue());

                //Make the name field the same size as the setting panel
                int preferredWidth = Math.max(panel.getPreferredSize().width, nameField.getPreferredSize().width);

                // The grid and the name field are both pinned to the wider of their two preferred
                // widths. A 300-wide grid and a 120-wide field both become 300.
                Dimension panelSize = panel.getPreferredSize();
                panelSize.width = preferredWidth;
                panel.setSize(panelSize);
                panel.setMaximumSize(panelSize);
                panel.setMinimumSize(panelSize);

                Dimension fieldSize = nameField.getPreferredSize();
                fieldSize.width = preferredWidth;
                nameField.setSize(fieldSize);
                nameField.setMaximumSize(fieldSize);
                nameField.setMinimumSize(fieldSize);

                this.add(alignPanel);

                constructed = true;
            }

            // Runs on every update. Setting the text fires the document listener, which writes the
            // same value back into settingName.
            nameField.setText(settingName);
        }

        public void focusGained(FocusEvent event) {
            // Only the first focus selects the whole name; later focus leaves the caret where the
            // user puts it.
            if (firstTime) {
                nameField.selectAll();
                firstTime = false;
            }
        }

        public void focusLost(FocusEvent event) {
        }

        private class LabelListener implements DocumentListener {

            public void insertUpdate(DocumentEvent event) {
                // Each insert, removal or attribute change stores the full field text, so
                // settingName matches the field throughout editing.
                settingName = nameField.getText();
            }

            public void removeUpdate(DocumentEvent event) {
                settingName = nameField.getText();
            }

            public void changedUpdate(DocumentEvent event) {
                settingName = nameField.getText();
            }
        }
    }
}
