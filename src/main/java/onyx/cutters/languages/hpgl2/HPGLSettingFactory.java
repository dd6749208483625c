package onyx.cutters.languages.hpgl2;

/**
 * Builds the HPGL settings that the cutter types offer: velocity, force and custom commands with a
 * bounded value. Without a step size the value moves in steps of 1.
 */
public class HPGLSettingFactory
{
    /**
     * Only the static factories below are meant to be used.
     */
    private HPGLSettingFactory() {}

    public static HPGLSetting VELOCITY(int min, int max, int value, int step, boolean userConfigurable)
    {
        // This constructor takes userConfigurable before the bounds, the custom ones take it last;
        // keep the argument orders apart.
        return new HPGLBoundedRangeSetting(HPGLSetting.ID.VELOCITY, userConfigurable, min, max, value, step);
    }

    public static HPGLSetting VELOCITY(int min, int max, int value, boolean userConfigurable)
    {
        return VELOCITY(min, max, value, 1, userConfigurable);
    }

    public static HPGLSetting FORCE(int min, int max, int value, int step, boolean userConfigurable)
    {
        return new HPGLBoundedRangeSetting(HPGLSetting.ID.FORCE, userConfigurable, min, max, value, step);
    }

    public static HPGLSetting FORCE(int min, int max, int value, boolean userConfigurable)
    {
        // A step of 1 lets the value take every whole number between min and max.
        return FORCE(min, max, value, 1, userConfigurable);
    }

    /** A custom command (e.g. "ZF") taking a whole number. */
    public static HPGLSetting CUSTOM_BOUNDED(String command, String name, int min, int max, int value, int step,
                                             boolean userConfigurable)
    {
        return new HPGLBoundedRangeSetting(command, name, min, max, value, step, userConfigurable);
    }

    /** A custom command (e.g. "TO") taking a decimal number. */
    public static HPGLSetting CUSTOM_BOUNDED(String command, String name, double min, double max, double value,
                                             double step, boolean userConfigurable)
    {
        // Java picks this overload only if a bound or step is a double; all-int arguments go to
        // the int version.
        return new HPGLBoundedRangeSettingDouble(command, name, min, max, value, step, userConfigurable);
    }
}
