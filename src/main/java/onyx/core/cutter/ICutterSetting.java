package onyx.core.cutter;

import javax.swing.JComponent;

import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

/**
 * This interface describes a single set of cutter settings for a single cutter.
 * This will be used for both cutter settings defaults as well as cut job
 * settings and cut layer settings.
 */
public interface ICutterSetting extends IVisualProxyProvider {
    /**
     * Provides a UI to configure this setting.
     */
    public final static UIProperty CONFIGURATION_UI = new UIProperty(
            "onyx.core.cutter.ICutterSetting.CONFIGURATION_UI");

    /**
     * Gets the name of this setting.
     * 
     * @return The setting's name.
     */
    public String getName();

    /**
     * The proxies are Swing components.
     */
    public JComponent createProxy(UIProperty property, UIType type);

    /**
     * Implementations may ignore this call; ManualCutterSetting keeps its localized name.
     */
    public void setName(String name);

    /**
     * Rebuilds state that serialization does not keep. It must be called after deserializing,
     * before use.
     */
    public void initTransients();
}
