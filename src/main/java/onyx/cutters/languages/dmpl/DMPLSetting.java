/*
 * Abstract base for DMPL cutter options: it holds the option's ID, a user-configurable flag and a
 * transient VisualProxyManager. It maps the ID to the command word that each subclass's
 * toByteString places after "SET ". It also maps the ID to a display name looked up through
 * DMPL.getString. Subclasses supply the value, its byte form and a Swing proxy. They register that
 * proxy through proxyManager, which the constructors create via initTransients before any subclass
 * code runs.
 */
package onyx.cutters.languages.dmpl;

import javax.swing.JComponent;

import onyx.core.util.ByteString;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;

/**
 * A DMPLSetting marks an onxconfig option that configures the cutter. Different
 * types of options will be created as subclasses, since each option needs its
 * own type of user interface for configuration.
 */
public abstract class DMPLSetting implements IVisualProxyProvider {

    /**
     * Context key passed to createProxy. Every subclass compares against this instance by
     * reference to decide whether to build its editor.
     */
    public static final UIProperty CONFIGURATION_UI =
        new UIProperty("onyx.cutters.languages.dmpl." +
                       "DMPLSetting.CONFIGURATION_UI");

    /**
     * Each constant has one case in getCommand and one in getName. A new constant without those
     * cases falls to the default branches and gets empty strings.
     */
    public static enum ID {

        CONCATENATION, SMOOTHING, EMULATION, AUTOLOAD, TOOL_ACCEPT,
        SPECIAL_LOAD, VELOCITY, KNIFE_PRESSURE, PEN_PRESSURE, POUNCE_PRESSURE,
        POUNCE_GAP, DRAG_OFFSET, TOOL, OVERCUT, FLEX_CUT, CUT_LENGTH,
        FLEX_LENGTH, FLEX_PRESSURE, FULL_PRESSURE, RECUT_OFFSET,
        OPOS_SHEET_MODE        
    }

    /**
     * Public and mutable. If it is null, the switches in getCommand and getName throw
     * NullPointerException.
     */
    public DMPLSetting.ID settingID;
    protected boolean userConfigurable;

    /**
     * Transient, so Java serialization does not write it. On a deserialized object it stays null
     * until initTransients is called again.
     */
    protected transient VisualProxyManager proxyManager;

    protected DMPLSetting() {
        // Runs before any subclass constructor body, so proxyManager is non-null when createProxy
        // is later called. userConfigurable defaults to true for the no-argument path.
        initTransients();
        userConfigurable = true;
    }

    protected DMPLSetting(DMPLSetting.ID settingID,
                          boolean userConfigurable) {
        // Chaining to this() creates the proxy manager first. The default userConfigurable of true
        // is then overwritten by the argument.
        this();
        this.settingID = settingID;
        this.userConfigurable = userConfigurable;
    }

    /**
     * Each call installs a new, empty manager. Proxies registered with the previous manager are
     * not carried over.
     */
    public void initTransients() {
        proxyManager = new VisualProxyManager();
    }

    /**
     * Returns the command word that subclasses place between "SET " and "=". For example,
     * KNIFE_PRESSURE gives "KNIFE_PRESSURE".
     */
    protected String getCommand() {

        switch (settingID) {

            case CONCATENATION:
                return "CONCATENATION";

            case SMOOTHING:
                return "SMOOTHING";

            case EMULATION:
                return "EMULATION";

            case AUTOLOAD:
                return "AUTOLOAD";
                
            case TOOL_ACCEPT:
                return "TOOL_ACCEPT";

            case SPECIAL_LOAD:
                return "SPECIAL_LOAD";

            case VELOCITY:
                return "VELOCITY";
                
            case KNIFE_PRESSURE:
                return "KNIFE_PRESSURE";

            case PEN_PRESSURE:
                return "PEN_PRESSURE";

            case POUNCE_PRESSURE:
                return "POUNC_PRESSURE";

            case POUNCE_GAP:
                return "POUNC_GAP";

            case DRAG_OFFSET:
                return "DRAG_OFFSET";

            case TOOL:
                return "TOOL";

            case OVERCUT:
                return "OVERCUT";

            case FLEX_CUT:
                return "FLEX_CUT";

            case CUT_LENGTH:
                return "CUT_LENGTH";

            case FLEX_LENGTH:
                return "FLEX_LENGTH";

            case FLEX_PRESSURE:
                return "FLEX_PRESSURE";

            case FULL_PRESSURE:
                return "FULL_PRESSURE";

            case RECUT_OFFSET:
                return "RECUT_OFFSET";

            case OPOS_SHEET_MODE:
                return "OPOS_SHEET_MODE";

                
            // Reached only for an ID constant that has no case above.
            default:
                return "";
        }
    }

    /**
     * Returns an empty string for every setting, because none of the shown subclasses override it.
     */
    public String getDescription() {
        return "";
    }

    /**
     * Looks up a localized label for each ID from DMPL's string table, using keys of the form
     * "dmpl_setting_<id>_name".
     */
    public String getName() {

        switch (settingID) {

            case CONCATENATION:
                return DMPL.getString("dmpl_setting_concatenation_name");

            case SMOOTHING:
                return DMPL.getString("dmpl_setting_smoothing_name");

            case EMULATION:
                return DMPL.getString("dmpl_setting_emulation_name");

            case AUTOLOAD:
                return DMPL.getString("dmpl_setting_autoload_name");
                
            case TOOL_ACCEPT:
                return DMPL.getString("dmpl_setting_tool_accept_name");

            case SPECIAL_LOAD:
                return DMPL.getString("dmpl_setting_special_load_name");

            case VELOCITY:
                return DMPL.getString("dmpl_setting_velocity_name");
                
            case KNIFE_PRESSURE:
                return DMPL.getString("dmpl_setting_knife_pressure_name");

            case PEN_PRESSURE:
                return DMPL.getString("dmpl_setting_pen_pressure_name");

            case POUNCE_PRESSURE:
                return DMPL.getString("dmpl_setting_pounce_pressure_name");

            case POUNCE_GAP:
                return DMPL.getString("dmpl_setting_pounce_gap_name");

            case DRAG_OFFSET:
                return DMPL.getString("dmpl_setting_drag_offset_name");

            case TOOL:
                return DMPL.getString("dmpl_setting_tool_name");

            case OVERCUT:
                return DMPL.getString("dmpl_setting_overcut_name");

            case FLEX_CUT:
                return DMPL.getString("dmpl_setting_flex_cut_name");

            case CUT_LENGTH:
                return DMPL.getString("dmpl_setting_cut_length_name");

            case FLEX_LENGTH:
                return DMPL.getString("dmpl_setting_flex_length_name");

            case FLEX_PRESSURE:
                return DMPL.getString("dmpl_setting_flex_pressure_name");

            case FULL_PRESSURE:
                return DMPL.getString("dmpl_setting_full_pressure_name");

            case RECUT_OFFSET:
                return DMPL.getString("dmpl_setting_recut_offset_name");

            case OPOS_SHEET_MODE:
                return DMPL.getString("dmpl_setting_opos_sheet_mode_name");


            default:
                return "";
        }
    }

    /**
     * The nested proxies read the protected field directly rather than calling this getter.
     */
    public boolean isUserConfigurable() {
        return userConfigurable;
    }

    /**
     * Package-private. Each subclass returns one complete "SET ...=....". command, except
     * DMPLToolSetting, which can return an empty ByteString.
     */
    abstract ByteString toByteString();

    /**
     * Implementations return a registered editor for CONFIGURATION_UI and an empty JPanel for any
     * other context.
     */
    public abstract JComponent createProxy(UIProperty context, UIType type);
}
