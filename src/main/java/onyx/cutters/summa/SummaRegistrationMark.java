/*
 * Registration mark built from a bitmap resource, scaled to a configurable size, with one cut mark
 * labelled "Onyx" at its centre. getPreviewImage and getPrintImage follow the same path: they take
 * a base image from the inherited imageLoader, turn width and height from millimetres into pixels
 * at that image's resolution, scale it, and crop to bounds when bounds is given. setWidth and
 * setHeight only affect images made later, because getCutData takes its centre from the inherited
 * getSize instead.
 */
package onyx.cutters.summa;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.media.jai.RenderedOp;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutter.CutterRegistrationMark;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.JAISourceImage;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;

@SuppressWarnings("rawtypes")
public class SummaRegistrationMark extends CutterRegistrationMark  {
  
  /**
   * Width in millimetres, fed to mm2pixelsX; it starts at 340, the same number the constructor
   * gives the superclass as the pixel size.
   */
  private int width = 340;

  private int height = 340;
  
  public SummaRegistrationMark() {
    super("resources/summa.tiff", new ImageDimension(new Resolution(2880, 2880), new Dimension(340, 340)), false);
  }

  public void setWidth(int width) {
    this.width = width;
  }
  
  public void setHeight(int height) {
    this.height = height;
  }
  
  public CutFile getCutData() {
    CutFile file = new CutFile();
    Dimension size = getSize();
    // The size is halved as a double and then truncated: a 340 by 340 size puts the mark at (170,
    // 170), and a width of 341 also gives 170.
    file.addRegistrationMark(new CutRegMark((int) (size.width / 2.0), (int) (size.height / 2.0), "Onyx"));
    return file;
  }
  
  public ISourceImage getPreviewImage(Rectangle bounds) {
    ISourceImage image;

    ISourceImage base = imageLoader.getPreviewSourceImage();
    ImageDimension size = base.getSize();
    int pixelWidth = size.mm2pixelsX(width);
    int pixelHeight = size.mm2pixelsY(height);
    RenderedOp output = JAICreator.createScaleOp(base.getPlanarImage(), pixelWidth, pixelHeight, null, null);
    ImageDimension d = new ImageDimension(size.getResolution(), new Dimension(pixelWidth, pixelHeight));
    image = new JAISourceImage(output, d, base.getCutFile());
    if (bounds != null) image = new JAISourceImage(image, bounds);
    return image;
  }

  public ISourceImage getPrintImage(Resolution resolution, Rectangle bounds) {
    ISourceImage image;
    
    ISourceImage base = imageLoader.getPrintSourceImage();
    ImageDimension size = base.getSize();
    int pixelWidth = size.mm2pixelsX(width);
    int pixelHeight = size.mm2pixelsY(height);
    RenderedOp output = JAICreator.createScaleOp(base.getPlanarImage(), pixelWidth, pixelHeight, null, null);
    ImageDimension d = new ImageDimension(size.getResolution(), new Dimension(pixelWidth, pixelHeight));
    image = new JAISourceImage(output, d, base.getCutFile());
    if (bounds != null) image = new JAISourceImage(image, bounds);
    return image;
  }

}
