/*
 * Mark image loaded from a bitmap resource and scaled to a configurable millimetre size; its cut
 * data is one mark labelled "XY" at the centre of getSize. Both image methods take a base image
 * from the inherited imageLoader (the preview or the print source), convert width and height to
 * pixels at that base's resolution, scale it with JAICreator and crop it when bounds is given.
 * Width and height changes apply only to images built afterwards.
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
public class SummaXYMark extends CutterRegistrationMark {

  private int width = 340;

  /**
   * Height in millimetres for mm2pixelsY; the default 340 equals the pixel height given to the
   * superclass.
   */
  private int height = 340;
  
  public SummaXYMark() {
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
    file.addRegistrationMark(new CutRegMark((int) (size.width / 2.0), (int) (size.height / 2.0), "XY"));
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
    // A non-null bounds wraps the scaled image in a cropped view; with null, the whole scaled
    // image is returned.
    if (bounds != null) image = new JAISourceImage(image, bounds);
    return image;
  }

  public ISourceImage getPrintImage(Resolution resolution, Rectangle bounds) {
    ISourceImage image;
    
    // This path reads the print source, so its pixel size follows that source's resolution rather
    // than the preview's.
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
