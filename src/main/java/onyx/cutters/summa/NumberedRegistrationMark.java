package onyx.cutters.summa;

import java.awt.Dimension;

import onyx.core.cutfile.CutFile;
import onyx.core.cutter.CutterRegistrationMark;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

/**
 * The numbered mark the print-and-cut layout prints beside the top left registration mark, the
 * size of a Summa mark (340 x 340 pixels at 2880 dpi). It tells the operator how the sheet is
 * numbered and is not looked for by the cutter, so it adds no registration point to the cut
 * data.
 */
public class NumberedRegistrationMark extends CutterRegistrationMark {

  public NumberedRegistrationMark() {
    super("resources/summa_numbered.tiff", new ImageDimension(new Resolution(2880, 2880), new Dimension(340, 340)), false);
  }

  /**
   * A new, empty cut file on every call, so a caller adding to it changes no other mark's data.
   */
  public CutFile getCutData() {
    return new CutFile();
  }
}
