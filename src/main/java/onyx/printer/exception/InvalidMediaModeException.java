package onyx.printer.exception;

import onyx.printer.PrintUtils;

//////////////////////////////////////////////////////////////////////
// Class: InvalidMediaModeException
// Description: Indicates that a printer for the specified
//              media mode was not found
//////////////////////////////////////////////////////////////////////
public class InvalidMediaModeException extends PrintException
{
    /**
     * The argument becomes the message key, but getLocalizedMessage ignores it and always returns
     * a fixed text.
     */
    public InvalidMediaModeException(String s)
    {
        super(s);
    }

///////////////////////////////////////////////////////////////////////
// Method: getLocalizedMessage
// Description: Returns a localized message for this exception
//      Arguments: none
//      Return Value: message
///////////////////////////////////////////////////////////////////////
    public String getLocalizedMessage()
    {
        return (PrintUtils.getString("invalid_media_mode_error" ));
    }
}
