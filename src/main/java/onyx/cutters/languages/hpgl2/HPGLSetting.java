package onyx.cutters.languages.hpgl2;

import javax.swing.JComponent;

import onyx.core.util.ByteString;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;

/**
 * Abstract superclass of all HPGL2 settings, which correspond to the machine's current settings
 * that can be modified by commands to the machine that are sent via the cutter language.
 */

@LanguageResourceKey("cutters/languages/hpgl2")
public abstract
    class HPGLSetting
    implements IVisualProxyProvider
{

    /**
     * Property key for which createProxy returns a real editor; every other property gets an empty
     * panel.
     */
    public static final UIProperty CONFIGURATION_UI = new UIProperty("onyx.cutters.languages.hpgl2.HPGLSetting.CONFIGURATION_UI");

    // possible types of HPGL settings
    public static enum ID {
        VELOCITY,
        FORCE,
        CUSTOM
    };

    protected ID      settingID;

    protected boolean userConfigurable;
    protected String     customCommand;
    protected String     customName;

    protected transient VisualProxyManager proxyManager;

    protected HPGLSetting() {
        // Builds the transient proxy manager; subclasses call initTransients again and must call
        // super to keep it.
        initTransients();
        // Settings are user configurable by default; the two-argument constructor overrides this.
        userConfigurable = true;
    }

    protected HPGLSetting(ID id, boolean hasUIElement) {
        this();
        this.userConfigurable   = hasUIElement;
        this.settingID = id;
    }

    public void initTransients()
    {
        this.proxyManager = new VisualProxyManager();
    }

    // Getters

                                // Called to get the HPGL2 command associated with each setting,
                               // based on its settingID.
    protected ByteString getCommand()
    {
        switch (settingID)
        {
            // Unterminated, because toByteString appends the space, value and terminator itself.
            case VELOCITY:  return HPGL2CommandBuilder.VelocitySelect(false);
            case FORCE:      return HPGL2CommandBuilder.ForceSelect(false);
            case CUSTOM:     return  new ByteString(customCommand);
            // An empty command is returned if settingID is null-free but unmatched.
            default:            return new ByteString(0);
        }
    }

    public String getName()
    {
        switch (settingID)
        {
            // Names for the built-in IDs come from the localized resources; CUSTOM uses the name
            // given at construction.
            case VELOCITY:   return getString("hpgl_setting_velocity_name");
            case FORCE:       return getString("hpgl_setting_knife_pressure_name");
            case CUSTOM:      return customName;
            default:             return ("");
        }
    }

    protected static String getString(String resource) {
        return ResourceProvider.Factory.getInstance().getString(HPGLSetting.class, resource);
    }

    public boolean isUserConfigurable()
    {
        return userConfigurable;
    }

    public abstract JComponent createProxy(UIProperty property, UIType type);  // From IVisualProxyProvider interface

    public abstract ByteString toByteString();
}
