/*
 * Turns an AXYZ velocity value and an on/off flag into an HPGL2 velocity-select command through
 * toByteString, with a Swing panel to edit both. Edits from the spinner reach setValue, which
 * either queues itself on the active-object delegate or stores the value and asks the proxy
 * manager to refresh every panel. The panel creates its controls on the first updateProxy call
 * only. Each later refresh pushes enabled and value back into the controls while an updating flag
 * holds off the change listener.
 */
package onyx.cutters.axyz;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.util.ByteString;
import onyx.cutters.languages.hpgl2.HPGL2CommandBuilder;
import onyx.cutters.languages.hpgl2.HPGLSetting;
import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

public class AXYZVelocitySetting extends HPGLSetting {
    
    /**
     * min, max and stepSize come from the public constructor and are used only to build the
     * spinner model. At first build, SpinnerNumberModel throws IllegalArgumentException unless
     * value lies between min and max.
     */
    private int min;
    private int max;
    private int stepSize;
    private int value;
    private boolean enabled;    

    protected transient IActiveObjectDelegate activeDelegate;

    
    /**
     * Sets enabled to true for every instance. Because the public constructor chains here first,
     * activeDelegate is in place before the other fields are set.
     */
    private AXYZVelocitySetting() {        
        initTransients();
        enabled = true;
    }
    
    public AXYZVelocitySetting(int min, int max, int value, int stepSize) {
        this();
        this.min = min;
        this.max = max;
        this.stepSize = stepSize;
        this.value = value;
    }
    
    @Override
    public void initTransients() {
        super.initTransients();
        activeDelegate = ActiveObjectDelegate.getActiveDelegate();
    }
    
    /**
     * A true result from queueActiveMethod means a message that calls setValue again has been
     * queued, so this call returns at once. The field write and proxy refresh happen only in a
     * call that was not queued.
     */
    private void setValue(final int value) {
        if (activeDelegate.queueActiveMethod(new IActiveMessage() {

            public void performAction() {
                setValue(value);
            }
        })) {
            return;
        }
        
        this.value = value;
        proxyManager.updateProxies();
    }

    @Override
    public JComponent createProxy(UIProperty property, UIType uiType) {
        // Any property other than the configuration one gets an empty JPanel that is not
        // registered, so refreshes never reach it.
        if (property == CONFIGURATION_UI) {
            return proxyManager.addProxy(new ConfigurationProxy());
        }
        else {
            return new JPanel();
        }
    }
    
    @Override
    public ByteString toByteString() {
        // While disabled, this returns a ByteString made with argument 1 rather than the velocity
        // command.
        if (!enabled) {
            return new ByteString(1);
        }
        return HPGL2CommandBuilder.VelocitySelect(value, true);
    }
    
    private class ConfigurationProxy extends JPanel implements ActionListener, ChangeListener, IVisualProxy {       

        public ConfigurationProxy() {
        }
        
        public JComponent getComponent() { return this; }
        
        boolean constructed = false;
        
        JCheckBox enableCheckBox;
        
        JSpinner valueSpinner;
        
        private boolean updating = false;
        
        public void updateProxy(Object state) {
            if (!constructed) {
                setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(AXYZCutter.getString("velocity")), 
                                                             BorderFactory.createEmptyBorder(5,5,5,5)));
                setLayout(new BoxLayout(this, BoxLayout.X_AXIS));                                
                JLabel label = new JLabel(AXYZCutter.getString("enable"));
                enableCheckBox = new JCheckBox();
                enableCheckBox.addActionListener(this);
                // The spinner range and step come from the fields as they are when the panel is
                // first built. For example, min 10, max 60, step 10 and value 30 step to 20 or 40.
                valueSpinner = new JSpinner(new SpinnerNumberModel(value, min, max, stepSize));
                valueSpinner.addChangeListener(this);
                add(Box.createHorizontalGlue());
                add(label);
                add(enableCheckBox);
                add(Box.createHorizontalStrut(5));
                add(valueSpinner);
                add(Box.createHorizontalGlue());
                constructed = true;
            }
            
            // setValue on the spinner raises a ChangeEvent. While this flag is true, stateChanged
            // drops that event, so refreshing the controls does not loop back through setValue.
            updating = true;
            enableCheckBox.setSelected(enabled);
            valueSpinner.setEnabled(enabled);
            valueSpinner.setValue(new Integer(value));
            updating = false;
        }
        
        public void stateChanged(ChangeEvent e) {
            if (updating) return;            
            if (e.getSource() == valueSpinner) {
                Integer v = (Integer)valueSpinner.getValue();
                setValue(v);
            }
        }
        
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == enableCheckBox) {
                // The field is updated directly, with no queuing and no proxy refresh, and the
                // next toByteString call sees it.
                enabled = enableCheckBox.isSelected();
                valueSpinner.setEnabled(enabled);
            }
        }
        
    }    
}
