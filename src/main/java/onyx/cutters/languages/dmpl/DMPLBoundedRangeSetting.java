/*
 * Holds an integer cutter option with minimum, maximum and step, and writes it as "SET
 * <command>=<value>.". The configuration view is a spinner whose SpinnerNumberModel is built from
 * those four fields. updateProxy pushes value into the model; stateChanged pulls the model's value
 * back when the option is user configurable.
 */
package onyx.cutters.languages.dmpl;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.util.ByteString;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

public class DMPLBoundedRangeSetting extends DMPLSetting {

    /**
     * value is the only field written to the cutter. minValue, maxValue and increment only shape
     * the spinner, and toByteString does not check value against them.
     */
    int value;
    int minValue;
    int maxValue;
    int increment;

    private DMPLBoundedRangeSetting() {
        super();
    }

    public DMPLBoundedRangeSetting(DMPLSetting.ID settingID, 
                                   int initialValue, int minValue, int maxValue,
                                   int increment, boolean userconfigurable) {
        super(settingID, userconfigurable);        
        this.value = initialValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.increment = increment;

    }

    ByteString toByteString() {
        ByteString temp = new ByteString("SET " + getCommand() + '=');
        // Example: value 250 with settingID VELOCITY yields "SET VELOCITY=250."
        return temp.add(Integer.toString(value) + '.');
    }

    public JComponent createProxy(UIProperty context, UIType type) {
        if (context == CONFIGURATION_UI) {
            return proxyManager.addProxy(new ConfigurationProxy(this));
        }
        return new JPanel();
    }

    static class ConfigurationProxy extends JSpinner implements ChangeListener,
        IVisualProxy {

        final DMPLBoundedRangeSetting owner;
        SpinnerNumberModel model;

        public ConfigurationProxy(DMPLBoundedRangeSetting owner) {
            super();
            this.owner = owner;

            // SpinnerNumberModel throws IllegalArgumentException unless minValue <= value <=
            // maxValue, so the setting must hold an in-range value before a proxy is created.
            model = new SpinnerNumberModel(owner.value, owner.minValue,
                                           owner.maxValue, owner.increment);
            this.setModel(model);
            this.addChangeListener(this);
            this.setEnabled(owner.userConfigurable);
        }

        public JComponent getComponent() {
            return this;
        }
        
        public void updateProxy(Object context) {
            // Setting the model fires a change event, so stateChanged writes the same value
            // straight back into the owner.
            model.setValue(owner.value);
        }

        public void stateChanged(ChangeEvent e) {
            // make sure this is actually the source of the event...
            if (e.getSource() == this) {
                // if settings are userConfigurable, then update the setting to reflect proxy settings
                if (owner.userConfigurable) {
                    // The model was built from int arguments, so its values are Integer and the
                    // cast holds.
                    owner.value = (Integer) model.getValue();
                }
            }

        }

    }
}
