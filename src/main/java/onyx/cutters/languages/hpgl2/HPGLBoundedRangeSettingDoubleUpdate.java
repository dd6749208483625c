/*
 * Carries a double and its target setting across the active object queue. performAction calls
 * setValue, which checks the delegate again before it stores the value and refreshes the proxies.
 */
package onyx.cutters.languages.hpgl2;

import onyx.framework.activeobject.IActiveMessage;

/**
 * Queued call that applies a new value to an HPGLBoundedRangeSettingDouble.
 */
class HPGLBoundedRangeSettingDoubleUpdate implements IActiveMessage
{
    private final HPGLBoundedRangeSettingDouble setting;
    private final double newValue;

    HPGLBoundedRangeSettingDoubleUpdate(HPGLBoundedRangeSettingDouble setting, double newValue) {
        this.setting = setting;
        this.newValue = newValue;
    }

    public void performAction() {
        setting.setValue(newValue);
    }
}
