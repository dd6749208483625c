package onyx.core.cutter.exceptions;

/**
 * <p>
 * Thrown when there is an invalid setting
 * </p>
 * 
 */
public class InvalidSettingException extends CutterException
{
    /**
     * Fixed text; no message can be passed in.
     */
    public String toString()
    {
        return "An invalid setting was specified.";
    }
}
