/*
 * Wraps printer modes with slots for preview and print images and a print number, and turns mode
 * collections into such wrappers.
 */
package onyx.mediamanager.clone;

import java.util.Collection;
import java.util.LinkedList;

import onyx.core.sourceimage.ISourceImage;
import onyx.printer.IMode;

public class PrintableMode {
  
  private IMode mode;
  public ISourceImage previewImage;
  public ISourceImage printImage;
  /**
   * Stays -1 until a caller assigns a number.
   */
  public int printNum;
  
  public PrintableMode(IMode mode) {
    this.mode = mode;
    this.previewImage = null;
    this.printImage = null;
    this.printNum = -1;
  }
  
  public IMode getMode() {
    return mode;
  }
  
  /**
   * For example printNum 2, media A and mode B give "2. A (B)".
   */
  public String toString() {
    return printNum + ". " + mode.getMedia().getName() +
      " (" + mode.getName() + ")";
  }
  
  public static Collection<PrintableMode> createPrintableModes(
    Collection<IMode> modes)
  {
    Collection<PrintableMode> pmodes = new LinkedList<PrintableMode>();
    
    for (IMode mode : modes) {
      // Null modes are skipped; order follows the collection's iteration.
      if (mode != null)
        pmodes.add(new PrintableMode(mode));
    }
    
    return pmodes;
  }
}
