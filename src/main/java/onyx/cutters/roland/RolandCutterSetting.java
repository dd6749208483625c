/*
 * Holds one named cutter setting with an X and a Y offset, and shows them in a Swing panel. The
 * constructor takes the name from the "default" language resource and fixes both offset ranges at
 * -10000 to 10000, each starting at 0. createProxy registers a ConfigurationProxy with
 * proxyManager. Each proxy refresh copies the public offset fields into its spinners, and spinner
 * edits copy back into those fields. setName may be deferred through activeDelegate, and it then
 * calls updateProxies so panels can show the new name.
 */
package onyx.cutters.roland;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.cutter.AbstractCutterSetting;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

@LanguageResourceKey("cutters/roland")
public class RolandCutterSetting extends AbstractCutterSetting {

    /**
     * Bounds for the spinner models; they are set only in the constructor and read when a proxy
     * first builds its spinners.
     */
    private int xOffsetMin;
    private int xOffsetMax;
    /**
     * Written directly by the proxy's stateChanged whenever the X spinner's value changes.
     */
    public int xOffsetValue;
    private int yOffsetMin;
    private int yOffsetMax;
    public int yOffsetValue;

    public RolandCutterSetting() {
        initTransients();
        settingName = getString("default");
        xOffsetMin = -10000;
        xOffsetMax = 10000;
        xOffsetValue = 0;
        yOffsetMin = -10000;
        yOffsetMax = 10000;
        yOffsetValue = 0;
    }

    public void setName(final String name) {
        // If queueActiveMethod accepts the message, this call returns and the queued message
        // repeats setName later; otherwise the name is assigned here and
        // proxyManager.updateProxies is called.
        if (activeDelegate.queueActiveMethod(new IActiveMessage() {
            @Override
            public void performAction() {
                setName(name);
            }
        })) {
            return;
        }
        settingName = name;
        proxyManager.updateProxies();
    }

    @Override
    public JComponent createProxy(UIProperty property, UIType uIType) {
        // Each call builds a fresh panel and hands it to proxyManager, which returns the component
        // to show; several panels can exist for one setting, and all of them read the same fields.
        return proxyManager.addProxy(new ConfigurationProxy());
    }
    
    /**
     * Looks up a key under this class's language resources, such as "default" for the name or
     * "settings" for the panel title.
     */
    private String getString(String string) {
        return ResourceProvider.Factory.getInstance().getString(this.getClass(), string);
    }

    /**
     * Panel proxy for editing the offsets; its widgets are built on the first updateProxy call
     * rather than in a constructor, so the spinner and model fields stay null until then.
     */
    private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, ChangeListener, IVisualProxy {

        boolean constructed = false;
        JSpinner xOffsetSpinner;
        SpinnerNumberModel xOffsetModel;
        JSpinner yOffsetSpinner;
        SpinnerNumberModel yOffsetModel;

        @Override
        public JComponent getComponent(){
            return this;
        }
        @Override
        public void updateProxy(Object param) {
            // Stays set for the whole refresh, so the ChangeEvents that the setValue calls below
            // fire are ignored by stateChanged instead of being written back as edits.
            updating = true;
            if (!constructed) {               
                setLayout(new BorderLayout());
                setOpaque(false);
                
                JLabel xOffsetLabel = new JLabel("X Offset");
                // Starts at the current field value within the fixed bounds, with a step of 1;
                // SpinnerNumberModel throws IllegalArgumentException if xOffsetValue lies outside
                // xOffsetMin to xOffsetMax.
                xOffsetModel = new SpinnerNumberModel(xOffsetValue, xOffsetMin, xOffsetMax, 1);
                xOffsetSpinner = new JSpinner(xOffsetModel); 
                xOffsetSpinner.addChangeListener(this);
                
                JLabel yOffsetLabel = new JLabel("Y Offset");
                yOffsetModel = new SpinnerNumberModel(yOffsetValue, yOffsetMin, yOffsetMax, 1);
                yOffsetSpinner = new JSpinner(yOffsetModel); 
                yOffsetSpinner.addChangeListener(this);
                
                // Gives both labels the width of the wider one so the two spinners start at the
                // same x; for example, label widths of 40 and 46 both become 46, keeping the X
                // label's height.
                Dimension temp = xOffsetLabel.getPreferredSize();
                temp.width = Math.max(temp.width,yOffsetLabel.getPreferredSize().width);
                
                xOffsetLabel.setPreferredSize(temp);
                xOffsetLabel.setMinimumSize(temp);
                xOffsetLabel.setMaximumSize(temp);
                xOffsetLabel.setSize(temp);
                yOffsetLabel.setPreferredSize(temp);
                yOffsetLabel.setMinimumSize(temp);
                yOffsetLabel.setMaximumSize(temp);
                yOffsetLabel.setSize(temp);
                                
                // Each row holds a label, a 5-pixel gap, the spinner, and glue that takes up the
                // spare width.
                final JPanel P1 = new JPanel();
                P1.setLayout(new BoxLayout(P1, BoxLayout.X_AXIS));
                P1.add(xOffsetLabel);
                P1.add(Box.createHorizontalStrut(5));
                P1.add(xOffsetSpinner);
                P1.add(Box.createHorizontalGlue());
                
                final JPanel P2 = new JPanel();
                P2.setLayout(new BoxLayout(P2, BoxLayout.X_AXIS));
                P2.add(yOffsetLabel);
                P2.add(Box.createHorizontalStrut(5));
                P2.add(yOffsetSpinner);
                P2.add(Box.createHorizontalGlue());
                
                // Stacks the two rows vertically inside a titled border with a 5-pixel inner
                // margin; the vertical glue spreads spare height above each row.
                final JPanel P3 = new JPanel();
                P3.setLayout(new BoxLayout(P3, BoxLayout.Y_AXIS));
                Border eBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
                P3.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(getString("settings")), eBorder));
                P3.add(Box.createVerticalGlue());
                P3.add(P1);
                P3.add(Box.createVerticalGlue());
                P3.add(P2);
                P3.add(Box.createVerticalStrut(5));
                
                add(P3,BorderLayout.CENTER);
                constructed = true;
            }
            // Runs on every refresh, not only the first, so values changed since construction, for
            // example through another panel, reach this one.
            xOffsetModel.setValue(xOffsetValue);
            yOffsetModel.setValue(yOffsetValue);
            updating=false;
        }
        
        private Border getTitledBorder(String name) {
            return BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), name), BorderFactory.createEmptyBorder(5, 5, 5, 5));
        }
        
        @Override
        public void focusGained(FocusEvent e) {
        }
        
        @Override
        public void focusLost(FocusEvent e) {
        }

        @Override
        public void actionPerformed(ActionEvent ae) {
            
        }

        private boolean firstTime = true;
        private boolean updating;
        
        @Override
        public void stateChanged(ChangeEvent e) {
            // Skips the events raised by updateProxy's own setValue calls.
            if(updating) return;
            if(e.getSource() == xOffsetSpinner){
                // The cast holds because the model was built from int arguments and so stores
                // Integer values.
                xOffsetValue = (Integer)xOffsetModel.getValue();               
            } else if(e.getSource() == yOffsetSpinner){                
                yOffsetValue = (Integer)yOffsetModel.getValue();
            }
        }

    }
}
