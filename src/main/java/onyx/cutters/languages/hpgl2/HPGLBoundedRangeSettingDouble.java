/*
 * Keeps a double HPGL setting within given bounds and step, writes it as command, space, value and
 * terminator, and routes every change through setValue. That method offers an
 * HPGLBoundedRangeSettingDoubleUpdate to the active object delegate first. When the delegate
 * declines it, setValue stores the value and tells the proxy manager to refresh the registered
 * spinner.
 */
package onyx.cutters.languages.hpgl2;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.core.util.ByteString;
import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

/**
 * HPGL setting holding a double value within a bounded range, edited through a spinner.
 */
class HPGLBoundedRangeSettingDouble extends HPGLSetting {
    protected double  min;
    protected double  max;
    protected double  stepSize;
    protected double  value;

    /**
     * Transient, so serialisation skips it; initTransients is what assigns it.
     */
    protected transient IActiveObjectDelegate  activeDelegate;

    /**
     * A true result from queueActiveMethod means the queued message will call back here later, so
     * nothing is stored now.
     */
    final void setValue(double newValue)
    {

        // If the active delegate queues the update, it is applied later through that queued call.
        if (this.activeDelegate.queueActiveMethod(new HPGLBoundedRangeSettingDoubleUpdate(this, newValue))) return;

        this.value = newValue;
        this.proxyManager.updateProxies();
    }



    private HPGLBoundedRangeSettingDouble() {
        super();
        initTransients();
    }

    /**
     * Values are stored as given, but the spinner proxy's SpinnerNumberModel throws
     * IllegalArgumentException unless min <= value <= max.
     */
    public HPGLBoundedRangeSettingDouble(ID settingID, boolean isUserConfigurable, double newMin, double newMax, double newValue, double newStepSize) {
        super(settingID, isUserConfigurable);
        initTransients();

        this.min = newMin;
        this.max = newMax;
        this.stepSize = newStepSize;
        this.value = newValue;
    }

    // generic constructor for custom UI type
    public HPGLBoundedRangeSettingDouble(String newCommand, String newName, double newMin, double newMax, double newValue,
                                double newStepSize, boolean isUserConfigurable) {
        super(ID.CUSTOM, isUserConfigurable);
        initTransients();

        this.min = newMin;
        this.max = newMax;
        this.stepSize = newStepSize;

        this.value = newValue;

        this.customCommand = newCommand;
        this.customName = newName;
    }

    @Override
    public void initTransients()
    {
      super.initTransients();
     this.activeDelegate = ActiveObjectDelegate.getActiveDelegate();
    }

    @Override
    public JComponent createProxy(UIProperty property, UIType type)  // From IVisualProxyProvider
    {
        // only the configuration UI gets a real editor
        if (property == CONFIGURATION_UI) {
            // Registering the spinner with proxyManager is what lets updateProxies in setValue
            // reach it.
            return proxyManager.addProxy(new HPGLBoundedRangeSettingDoubleProxy(this));
        } else {
            return new JPanel();
        }
    }

    @Override
    public ByteString toByteString() {                   // From HPGLSetting
            // The double goes through Java's string conversion, so 2.5 is written as 2.5 and 3 as
            // 3.0.
            ByteString result = new ByteString(getCommand() + " " + this.value + HPGL2CommandBuilder.Terminator);
            return result;
    }

}
