/*
 * A PrintException whose localized message is always looked up under scanline_write_error;
 * constructor text goes only to the superclass.
 */
package onyx.core.printer.exception;

import onyx.printer.PrintUtils;
import onyx.printer.exception.PrintException;

public class ScanlineWriteException extends PrintException {
  public ScanlineWriteException( String msg ) {
    super( msg );
  }

  @Override
  public String getLocalizedMessage() {
    return PrintUtils.getString( "scanline_write_error" );
  }
}
