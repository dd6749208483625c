/*
 * A PrintException whose localized message is always looked up under job_initialization_error;
 * constructor text goes only to the superclass.
 */
package onyx.core.printer.exception;

import onyx.printer.PrintUtils;
import onyx.printer.exception.PrintException;

public class JobInitializationException extends PrintException {
  public JobInitializationException( String message ) {
    super( message );
  }

  @Override
  public String getLocalizedMessage() {
    return PrintUtils.getString( "job_initialization_error" );
  }
}
