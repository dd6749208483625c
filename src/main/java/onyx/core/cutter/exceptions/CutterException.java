package onyx.core.cutter.exceptions;

/**
 * <p>
 * A type of exception for the cutter.
 * </p>
 * 
 */
public class CutterException extends Exception
{
    /**
     * Holds the text for toString; getMessage() from Exception stays null.
     */
    private String message;

    public CutterException()
    {
        this.message = "General Cutter Exception";
    }

    public CutterException(String message)
    {
        this.message = message;

    }

    /**
     * Returns the stored message, which may be null.
     */
    public String toString()
    {
        return this.message;
    }
}
