package onyx.cutters.languages.hpgl2;

import onyx.framework.activeobject.IActiveMessage;

/**
 * Queued call that applies a new value to an HPGLBoundedRangeSetting.
 */
class HPGLBoundedRangeSettingUpdate implements IActiveMessage {
    private final HPGLBoundedRangeSetting setting;
    private final int newValue;

    HPGLBoundedRangeSettingUpdate(HPGLBoundedRangeSetting setting, int newValue) {
        this.setting = setting;
        this.newValue = newValue;
    }

    /**
     * Runs the same setValue, which is expected to apply the value instead of queueing it again.
     */
    public void performAction() {
        setting.setValue(newValue);
    }
}
