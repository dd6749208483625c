package onyx.cutters.languages.gspgl.commands;

/**
 * Thrown when bytes received from the cutter are not the protocol command expected.
 */
public class InvalidProtocolCommandException extends Exception
{
    /**
     * Checked, so every caller that decodes frames must catch or declare it.
     */
    public InvalidProtocolCommandException() {}

    public InvalidProtocolCommandException(String message)
    {
        super(message);
    }
}
