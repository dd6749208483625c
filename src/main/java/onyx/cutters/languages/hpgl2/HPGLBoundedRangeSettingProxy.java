package onyx.cutters.languages.hpgl2;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.framework.ui.IVisualProxy;

/**
 * Spinner proxy that edits the value of a bounded range setting.
 *
 * User changes are passed to the setting's setValue method; updates coming from the
 * setting are shown in the spinner without being passed back.
 */
class HPGLBoundedRangeSettingProxy    extends              JSpinner  implements   IVisualProxy,   ChangeListener {
    private boolean         constructed   =  false;
    private boolean         updating   =  false;

    final HPGLBoundedRangeSetting  setting;

    public HPGLBoundedRangeSettingProxy(HPGLBoundedRangeSetting setting) {
        super();

        this.setting = setting;

        // The first call only builds the spinner model; later calls copy the setting's value into
        // the spinner.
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
              // The model starts from the setting's value, bounds and step, so the spinner clamps
              // user input to [min, max].
              setModel(new SpinnerNumberModel(setting.value, setting.min, setting.max, setting.stepSize));
              // The listener is added after the model is set, so building the model fires no
              // update back to the setting.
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
            setting.setValue(((Integer) this.getModel().getValue()).intValue());
        }
    }

}
