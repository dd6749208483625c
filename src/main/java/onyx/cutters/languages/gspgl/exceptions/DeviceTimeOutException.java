package onyx.cutters.languages.gspgl.exceptions;

/**
 * Thrown when the cutter does not answer within the time allowed.
 */
public class DeviceTimeOutException extends Exception
{
    /**
     * Checked, so callers waiting on the cutter must catch or declare it.
     */
    public DeviceTimeOutException() {}

    public DeviceTimeOutException(String message)
    {
        super(message);
    }
}
