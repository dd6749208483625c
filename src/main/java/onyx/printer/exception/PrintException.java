package onyx.printer.exception;

import onyx.printer.PrintUtils;

//////////////////////////////////////////////////////////////////////
// Class: PrintException
// Description: PrinterController exception
//////////////////////////////////////////////////////////////////////
public class PrintException extends Exception
{
    private final String exceptionKey;

    /**
     * The key serves two purposes: it is embedded in the plain message, and it is looked up for
     * the localized message.
     */
    public PrintException(String key)
    {
        super("PrintFailedException: " + key);
        exceptionKey = key;
    }

///////////////////////////////////////////////////////////////////////
// Method: getLocalizedMessage
// Description: Returns a localized message for this exception
//      Arguments: none
//      Return Value: message
///////////////////////////////////////////////////////////////////////
    public String getLocalizedMessage()
    {
        // A null key falls back to the plain message, which contains the text "null".
        if (exceptionKey == null) return super.getLocalizedMessage();
        return (PrintUtils.getString(exceptionKey));
    }
}
