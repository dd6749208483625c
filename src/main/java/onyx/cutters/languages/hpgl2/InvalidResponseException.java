package onyx.cutters.languages.hpgl2;

/**
 * Thrown when a cutter's answer to a query does not have the expected form.
 */
public class InvalidResponseException extends Exception
{
    /**
     * Checked, so every caller that parses a query answer must handle it.
     */
    public InvalidResponseException() {}

    public InvalidResponseException(String message)
    {
        super(message);
    }
}
