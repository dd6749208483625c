package onyx.core.cutter;

import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.ui.VisualProxyManager;

/**
 * The abstract class for cutter settings.
 */
public abstract class AbstractCutterSetting implements ICutterSetting {

    /** The name of the setting. */
    protected String settingName;

    /** Transient objects */
    protected transient VisualProxyManager proxyManager;
    /**
     * Transient fields are not restored by deserialization, so initTransients must be called
     * before they are used.
     */
    protected transient IActiveObjectDelegate activeDelegate;

    /**
     * Implementation from ICutterSetting.
     *
     * @return The name of the setting.
     */
    @Override
    public String getName () {
        return settingName;
    }

    /**
     * Sets the name of the setting.
     *
     * @param settingName The name of the setting.
     */
    @Override
    public void setName (String settingName) {
        this.settingName = settingName;
    }

    @Override
    public String toString () {
        // Returns null when no name has been set.
        return getName ();
    }

    /**
     * Can be used from sub classes to initialize after an object has been deserialized.
     */
    @Override
    public void initTransients() {
        // Each call replaces the proxy manager, which drops any proxies registered with the
        // previous one.
        proxyManager = new VisualProxyManager();
        activeDelegate = ActiveObjectDelegate.getActiveDelegate ();
    }
}
