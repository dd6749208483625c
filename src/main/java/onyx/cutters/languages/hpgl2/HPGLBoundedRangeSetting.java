/*
 * Holds an integer HPGL setting with its bounds and step, and writes it out as command text, a
 * space, the value and the terminator. Every change goes through setValue, which first offers an
 * HPGLBoundedRangeSettingUpdate to the active object delegate. Once the update is applied, the
 * proxy manager refreshes each registered spinner proxy.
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
 * HPGL setting holding an integer value within a bounded range, edited through a spinner.
 */
class HPGLBoundedRangeSetting extends HPGLSetting {
    protected int  min;
    protected int  max;
    protected int  stepSize;
    protected int  value;

    protected transient IActiveObjectDelegate  activeDelegate;

    /**
     * The value changes and the proxies refresh only when queueActiveMethod returns false. A true
     * result means the same update arrives later through the queued message.
     */
    final void setValue(int newValue)
    {

        // If the active delegate queues the update, it is applied later through that queued call.
        if (this.activeDelegate.queueActiveMethod(new HPGLBoundedRangeSettingUpdate(this, newValue))) return;

        this.value = newValue;
        this.proxyManager.updateProxies();
    }



    /**
     * initTransients is overridden, so HPGLSetting's constructor has already run this version.
     * Calling it again replaces the proxy manager and the delegate.
     */
    private HPGLBoundedRangeSetting() {
        super();
        initTransients();
    }

    /**
     * No clamping happens here, but the spinner proxy's SpinnerNumberModel throws
     * IllegalArgumentException unless min <= value <= max.
     */
    public HPGLBoundedRangeSetting(ID settingID, boolean isUserConfigurable, int newMin, int newMax, int newValue, int newStepSize) {
        super(settingID, isUserConfigurable);
        initTransients();

        this.min = newMin;
        this.max = newMax;
        this.stepSize = newStepSize;
        this.value = newValue;
    }

    // generic constructor for custom UI type
    public HPGLBoundedRangeSetting(String newCommand, String newName, int newMin, int newMax, int newValue,
                                int newStepSize, boolean isUserConfigurable) {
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
            // Only this spinner is registered with the proxy manager, so it alone receives
            // updateProxies calls; the JPanel returned for other properties never does.
            return proxyManager.addProxy(new HPGLBoundedRangeSettingProxy(this));
        } else {
            return new JPanel();
        }
    }

    @Override
    public ByteString toByteString() {                   // From HPGLSetting
            ByteString result = new ByteString(getCommand() + " " + this.value + HPGL2CommandBuilder.Terminator);
            return result;
    }

}
