package onyx.printer.exception;

import onyx.printer.PrintUtils;

//////////////////////////////////////////////////////////////////////
// Class: PrintMethodException
// Description: Indicates that the print method was not able
//              to be parsed or created
//////////////////////////////////////////////////////////////////////
public class PrintMethodException extends PrintException
{
    /**
     * The argument becomes the message key, but getLocalizedMessage ignores it and always returns
     * a fixed text.
     */
    public PrintMethodException(String s)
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
        return (PrintUtils.getString("print_method_error" ));
    }
}
