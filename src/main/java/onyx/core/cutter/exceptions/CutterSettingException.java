/*
 * Cutter exception for invalid cutter settings. It keeps its own message field, defaulting to a
 * fixed text, and toString returns that text only.
 */
package onyx.core.cutter.exceptions;

/**
 * <p>
 * A type of exception for the "cutter".
 * </p>
 * 
 */
public class CutterSettingException extends CutterException
{
    public final String message;

    public CutterSettingException()
    {
        super();
        this.message = "An Invalid CutterSetting was specified.";
    }

    public CutterSettingException(String message)
    {
        super();
        this.message = message;

    }

    public String toString()
    {
        return this.message;
    }
}
