package onyx.cutters.languages.hpgl2;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.framework.ui.IVisualProxy;

/**
 * Spinner proxy that edits the value of a double bounded range setting.
 *
 * User changes are passed to the setting's setValue method; updates coming from the
 * setting are shown in the spinner without being passed back.
 */
class HPGLBoundedRangeSettingDoubleProxy    extends              JSpinner  implements   IVisualProxy,   ChangeListener {
    private boolean         constructed   =  false;
    private boolean         updating   =  false;

    final HPGLBoundedRangeSettingDouble  setting;

    public HPGLBoundedRangeSettingDoubleProxy(HPGLBoundedRangeSettingDouble setting) {
        super();

        this.setting = setting;

        updateProxy(new Object());  // Build the UI
    }

        // Returns itself!
    public JComponent getComponent()
    {
        return this;
    }
                        // A proxy notification...
    public void updateProxy(Object transferObject)
    {
            if (!constructed) {
              constructed = true;
              setOpaque(false);
              // Passing double arguments picks the double SpinnerNumberModel, so the model values
              // are Double and the cast in stateChanged holds.
              setModel(new SpinnerNumberModel(setting.value, setting.min, setting.max, setting.stepSize));
              addChangeListener(this);
              return;
            } else {
              // Suppress the change notification caused by showing the setting's value.

              this.updating = true;
              // Setting the spinner fires stateChanged; the updating flag stops that event from
              // calling setting.setValue again.
              this.setValue(setting.value);
              this.updating = false;
            }

    }

        // A change notification from the spinner...
    @Override public void stateChanged(ChangeEvent e) {
        // Settings that are not user configurable ignore spinner edits.
        if (!updating && setting.userConfigurable) {
            setting.setValue( (Double) this.getModel().getValue() );
        }
    }

}
