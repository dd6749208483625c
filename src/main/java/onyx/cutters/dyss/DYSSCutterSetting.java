/*
 * Holds DYSS cutter configuration: a list of HPGL settings, the media feed direction and separate
 * dots-per-inch values for each axis, and converts points to device dots through
 * UnitConvert.mm2inches. convertPoint reads the feed direction and scales each axis by its own
 * value, swapping the axes when feed is along y. The inner ConfigurationProxy builds an editing
 * panel once and writes edits straight back into the outer fields. It stores the name on every
 * text change, the plotter units when their fields lose focus and the feed direction when a radio
 * button fires. A main method opens that panel in a window with two sample settings.
 */
package onyx.cutters.dyss;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.core.cutter.AbstractCutterSetting;
import onyx.core.cutter.ICutterSetting;
import onyx.cutters.languages.hpgl2.HPGLSetting;
import onyx.framework.controls.textfields.DoubleTextField;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ProxyUtils;
import onyx.framework.utils.UnitConvert;

/**
 * User settable options for the DYSS cutter.
 * 
 */
public class DYSSCutterSetting  extends AbstractCutterSetting {

    /**
     * Assigned in the no-argument constructor; getSettings returns a new list holding the same
     * elements.
     */
    private LinkedList<HPGLSetting> settings;
    private boolean xFeedDirection; // true == x, false == y
    private double pUnitX; // number of dots per inch
    private double pUnitY; // number of dots per inch

    /*************************************************************************
     * Constructors.
     ************************************************************************/
    
    public DYSSCutterSetting() {
        // initTransients runs before settings is assigned, so its null check returns early here.
        initTransients();
        settings = new LinkedList<HPGLSetting>();
        settingName = "Default";
        // Defaults to false, so convertPoint swaps axes unless the x feed button is chosen.
        xFeedDirection = false;
        pUnitX = 1016.;
        pUnitY = 1016.;
    }

    public DYSSCutterSetting(LinkedList<HPGLSetting> _settings) {
        this();
        // The given settings are appended after this() has created the empty list; the list passed
        // in is not kept.
        settings.addAll(_settings);
    }

    /*************************************************************************
     * Transient Function
     ************************************************************************/
    @Override
    public void initTransients() {
        super.initTransients();
        // Skipped while settings is still null, as during construction; otherwise each HPGL
        // setting re-initialises its own transients.
        if (settings == null) return;
        for (HPGLSetting sett : settings) {
            sett.initTransients();
        }
    }
    
    public Collection<HPGLSetting> getSettings() {
        // Returns a shallow copy, so callers can add or remove entries without changing this
        // setting, though the HPGLSetting objects themselves are shared.
        return new LinkedList<HPGLSetting>(settings);
    }

    public Point convertPoint(Point toConvert) {
        Point convPoint;
        // With x feed the axes keep their places; with y feed the converted y becomes x. For
        // example, if mm2inches gives 2.0 for y and 1.0 for x, a y-feed result with the default
        // 1016 is (2032, 1016), and each product is truncated toward zero.
        if(xFeedDirection) {
            convPoint = new Point(
                    (int)(UnitConvert.mm2inches(toConvert.x) * pUnitX),
                    (int)(UnitConvert.mm2inches(toConvert.y) * pUnitY)); 
        } else {
            convPoint = new Point(
                    (int)(UnitConvert.mm2inches(toConvert.y) * pUnitY),
                    (int)(UnitConvert.mm2inches(toConvert.x) * pUnitX));
        }
        return convPoint;
    }
    
    /***************************************************************************
     * ICutterSettings proxy
     **************************************************************************/

    /** ICutterSetting */
    @Override
    public JComponent createProxy(UIProperty property, UIType type) {
        // Only the configuration UI gets a real panel, registered with proxyManager; other
        // properties get an empty JPanel.
        if(property==CONFIGURATION_UI)
            return proxyManager.addProxy(new ConfigurationProxy());
        else
            return new JPanel();
    }

    /**
     * Editing panel bound to the enclosing setting; it keeps references to its fields so
     * updateProxy can refresh them and the listeners can copy values back.
     */
    private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, IVisualProxy {
        boolean constructed = false;
        JTextField nameField;
        DoubleTextField plotterUnitXField;
        DoubleTextField plotterUnitYField;
        JRadioButton xFeedButton;
        JRadioButton yFeedButton;

        boolean firstTime = true;

        public ConfigurationProxy() {
            // The constructor builds the panel through updateProxy; the argument is ignored.
            updateProxy(new Object());
        }

        @Override
        public JComponent getComponent() {
            return this;
        }

        @Override
        public void updateProxy(Object r) {
            // The layout is built only on the first call; later calls just reload the fields from
            // the outer setting.
            if (!constructed) {
                this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
                this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
                this.setAlignmentX(0.5f);
                
                //create the panels
                JPanel namePanel = createNamePanel();
                namePanel.setAlignmentX(0.5f);
                JPanel hpglSettingsPanel = createHPGLSettingsPanel();
                hpglSettingsPanel.setAlignmentX(0.5f);
                JPanel feedPanel = createFeedDirSettingPanel(); 
                feedPanel.setAlignmentX(0.5f);
                JPanel plotterUnitsPanel = createPlotterUnitsPanel();
                plotterUnitsPanel.setAlignmentX(0.5f);
                
                // figure out the maximum size, so that all panels match
                int max = Math.max(namePanel.getPreferredSize().width, hpglSettingsPanel.getPreferredSize().width);
                max = Math.max(max, feedPanel.getPreferredSize().width);
                max = Math.max(max, plotterUnitsPanel.getPreferredSize().width);
                
                // Pinning minimum, maximum and preferred size stops BoxLayout from stretching one
                // panel wider than the others.
                setAbsoluteSize(namePanel, new Dimension(max,namePanel.getPreferredSize().height));
                setAbsoluteSize(hpglSettingsPanel, new Dimension(max,hpglSettingsPanel.getPreferredSize().height));
                setAbsoluteSize(feedPanel, new Dimension(max,feedPanel.getPreferredSize().height));
                setAbsoluteSize(plotterUnitsPanel, new Dimension(max,plotterUnitsPanel.getPreferredSize().height));

                this.add(namePanel);
                this.add(Box.createVerticalStrut(10));
                this.add(hpglSettingsPanel);
                this.add(Box.createVerticalStrut(5));
                this.add(feedPanel);
                this.add(Box.createVerticalStrut(5));
                this.add(plotterUnitsPanel);
                this.add(Box.createVerticalGlue());
                constructed = true;
            }
            // setText fires the document listener, which writes settingName back; it may pass
            // through the empty text before settling on the full name.
            nameField.setText(settingName);
            // Selecting one button in the group deselects the other; setSelected does not fire
            // actionPerformed, so xFeedDirection is not rewritten here.
            if(xFeedDirection)
                xFeedButton.setSelected(true);
            else
                yFeedButton.setSelected(true);
            // Unit values are written into the fields here but read back only in focusLost.
            plotterUnitXField.setValue(pUnitX);
            plotterUnitYField.setValue(pUnitY);
        }
        
        private JPanel createNamePanel() {
            JLabel nameLabel = new JLabel(DYSSCutter.getString("name"));
            nameField = new JTextField();
            // Every insert, remove or change in the name field copies the whole text into
            // settingName immediately.
            nameField.getDocument().addDocumentListener(new LabelListener());
            nameField.addFocusListener(this);
            
            JPanel panel = new JPanel();
            panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
            panel.add(nameLabel);
            panel.add(Box.createHorizontalStrut(5));
            panel.add(nameField);
            
            return panel;
        }
        
        private JPanel createHPGLSettingsPanel() {
            // With no HPGL settings an empty, borderless panel is returned so the layout code
            // still has a panel to size.
            if(settings.size() <=0) return new JPanel();
            Border border = BorderFactory.createTitledBorder(DYSSCutter.getString("device_settings"));
            border = BorderFactory.createCompoundBorder(border, 
                                    BorderFactory.createEmptyBorder(5, 5, 5, 5));
            
            JPanel panel = new JPanel();
            panel.setBorder(border);
            panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
            
            Iterator<HPGLSetting> it = settings.iterator();
            while(it.hasNext()) {
                HPGLSetting setting = it.next();
                // Each setting supplies its own configuration panel, stacked in list order.
                panel.add(setting.createProxy(HPGLSetting.CONFIGURATION_UI, UIType.UI_NORMAL));
            }
            return panel;
        }
        
        private JPanel createPlotterUnitsPanel() {
            Border border = BorderFactory.createTitledBorder(DYSSCutter.getString("plotter_units"));
            border = BorderFactory.createCompoundBorder(border, 
                                    BorderFactory.createEmptyBorder(5, 5, 5, 5));
            
            JPanel panel = new JPanel();
            panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
            panel.setBorder(border);
            
            plotterUnitXField = new DoubleTextField(15);
            // Typed unit values reach pUnitX and pUnitY only when their field loses focus.
            plotterUnitXField.addFocusListener(this);
            plotterUnitYField = new DoubleTextField(15);
            plotterUnitYField.addFocusListener(this);
            
            JPanel xPanel = new JPanel();
            JLabel xLabel = new JLabel(DYSSCutter.getString("x_dir"));
            JLabel yLabel = new JLabel(DYSSCutter.getString("y_dir"));
            Dimension preferredSize = xLabel.getPreferredSize();
            // Both labels get the wider of the two preferred widths so the two fields start at the
            // same position.
            preferredSize.width = Math.max(preferredSize.width, yLabel.getPreferredSize().width);
            setAbsoluteSize(xLabel, preferredSize);
            setAbsoluteSize(yLabel, preferredSize);
            
            xPanel.setLayout(new BoxLayout(xPanel, BoxLayout.LINE_AXIS));
            xPanel.add(xLabel);
            xPanel.add(Box.createHorizontalStrut(5));
            xPanel.add(plotterUnitXField);
            panel.add(xPanel);
            
            JPanel yPanel = new JPanel();
            yPanel.setLayout(new BoxLayout(yPanel, BoxLayout.LINE_AXIS));
            yPanel.add(yLabel);
            yPanel.add(Box.createHorizontalStrut(5));
            yPanel.add(plotterUnitYField);
            panel.add(yPanel);
            
            return panel;
        }
        
        private void setAbsoluteSize(Component comp, Dimension size) {
            comp.setSize(size);
            comp.setMinimumSize(size);
            comp.setMaximumSize(size);
            comp.setPreferredSize(size);
        }
        
        private JPanel createFeedDirSettingPanel() {
            Border border = BorderFactory.createTitledBorder(DYSSCutter.getString("media_feed_dir"));
            border = BorderFactory.createCompoundBorder(border, 
                                    BorderFactory.createEmptyBorder(5, 5, 5, 5));
            
            JPanel panel = new JPanel();
            panel.setBorder(border);
            panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
            
            // The button group keeps at most one of the two feed buttons selected.
            ButtonGroup group = new ButtonGroup();
            xFeedButton = new JRadioButton(DYSSCutter.getString("x_dir"));
            xFeedButton.addActionListener(this);
            yFeedButton = new JRadioButton(DYSSCutter.getString("y_dir"));
            yFeedButton.addActionListener(this);
            
            group.add(xFeedButton);
            group.add(yFeedButton);
            
            panel.add(xFeedButton);
            panel.add(yFeedButton);
            
            return panel;
        }

        @Override
        public void focusGained(FocusEvent fe) {
            // All three text fields register this listener, so the name text is selected only on
            // the first focus gained by any of them.
            if(firstTime) {
                nameField.selectAll();
                firstTime = !firstTime;
            }
        }

        @Override
        public void focusLost(FocusEvent fe) {
            // Only the two unit fields are handled; the name field already updates through its
            // document listener.
            if(fe.getSource() == plotterUnitXField) {
                pUnitX = plotterUnitXField.getValue();
            } else if(fe.getSource() == plotterUnitYField) {
                pUnitY = plotterUnitYField.getValue();
            }
            
        }

        @Override
        public void actionPerformed(ActionEvent ae) {
            if(ae.getSource() == xFeedButton || ae.getSource() == yFeedButton) {
                // Both buttons report here; the flag follows the x button, so choosing y sets it
                // false.
                xFeedDirection = xFeedButton.isSelected();
            }
        }
        
        private class LabelListener implements DocumentListener {
            @Override
            public void insertUpdate(DocumentEvent de) {
                // All three document events copy the full current text, so the name stays in step
                // with every edit.
                settingName = nameField.getText();
            }

            @Override
            public void removeUpdate(DocumentEvent de) {
                settingName = nameField.getText();
            }

            @Override
            public void changedUpdate(DocumentEvent de) {
                settingName = nameField.getText();
            }
        }
    }
    
    /***************************************************************************
     * Main
     **************************************************************************/

    /** Testing only main method */
    public static void main(String args[]) {
        // Builds two sample HPGL settings so the device settings panel has content to show.
        LinkedList<HPGLSetting> set = new LinkedList<HPGLSetting>();
        set.add(new DYSSForceSetting(0, 100, 50, 1));
        set.add(new DYSSVelocitySetting(0, 100, 50, 1));
        DYSSCutterSetting settings = new DYSSCutterSetting(set);
        JFrame frame = ProxyUtils.getProxyFrame
                (settings.createProxy(CONFIGURATION_UI, UIType.UI_NORMAL), 500, 500);
        frame.pack();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setVisible(true);
    }
    
}
