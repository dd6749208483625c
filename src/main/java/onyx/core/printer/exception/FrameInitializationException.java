/*
 * A PrintException whose localized message is always looked up under frame_initialization_error;
 * constructor text goes only to the superclass.
 */
package onyx.core.printer.exception;

import onyx.printer.PrintUtils;
import onyx.printer.exception.PrintException;

public class FrameInitializationException extends PrintException {
  public FrameInitializationException( String msg ) {
    super( msg );
  }

  @Override
  public String getLocalizedMessage() {
    return PrintUtils.getString( "frame_initialization_error" );
  }
}
