package onyx.cutters.ioline;

import java.awt.Dimension;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutter.CutterRegistrationMark;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

/**
 * Represents the Ioline registration mark.
 *
 */
public class IolineRegistrationMark extends CutterRegistrationMark
{
  /**
   * Creates a new <code>IolineRegistrationMark</code> object with default
   * image values and a resolution of 2880 DPI.
   */
  public IolineRegistrationMark()
  {
    // The mark image is 1134 pixels square at 2880 DPI, about 0.39 inch or 10 mm.
    super("resources/ioline.tiff",new ImageDimension(new Resolution(2880.0,2880.0),new Dimension(1134,1134)),false);
  }


  /**
   * Generates the cut data for the registration mark: a cut file holding a
   * single registration mark.
  */
  public CutFile getCutData()
  {
    CutFile info = new CutFile();
    // The single mark is placed at (500, 500) in cut-file units.
    CutRegMark regMark = new CutRegMark(500,500,"Onyx");
    info.addRegistrationMark(regMark);
    return info;
  }

}
