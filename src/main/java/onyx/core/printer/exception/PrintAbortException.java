/*
 * A PrintException whose localized message is always looked up under print_abort_error;
 * constructor text goes only to the superclass.
 */
package onyx.core.printer.exception;

import onyx.printer.PrintUtils;
import onyx.printer.exception.PrintException;

public class PrintAbortException extends PrintException {
  public PrintAbortException( String message ) {
    super( message );
  }

  @Override
  public String getLocalizedMessage() {
    return PrintUtils.getString( "print_abort_error" );
  }
}
