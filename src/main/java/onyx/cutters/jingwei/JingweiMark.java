/*
 * Produces the bitmap and cut data for one registration mark. The creator draws the mark at
 * originalSize times a scale factor, and generateScaledImage wraps that bitmap with its physical
 * size and a CutFile holding one registration point at the mark's centre. zoomChanged replaces the
 * displayed image at a zoom factor, while getPrintImage builds a separate image scaled to an
 * output resolution and leaves the displayed one alone.
 */
package onyx.cutters.jingwei;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.Dimension2D;
import java.awt.image.BufferedImage;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutter.CustomCutMark;
import onyx.core.source.BufferedSourceImage;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.JAISourceImage;
import onyx.framework.ui.Zoom;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

public class JingweiMark
  extends CustomCutMark
{
  private JingweiMarkCreator creator;
  private Dimension2D originalSize;
  private Resolution originalRes;
  private Color markColor;
  private Zoom zoom;

  public JingweiMark(ISourceImage image, JingweiMarkCreator creator,  Dimension2D originalSize,
                                 Resolution originalRes, Color markColor, double scale)
  {
    super(image);
    this.creator = creator;
    this.originalSize = originalSize;
    this.originalRes = originalRes;
    this.markColor = markColor;
    // zoom is set before regenerateImage, because that method reads it to choose the scale.
    zoom = new Zoom(scale);
    regenerateImage();
  }

  public JingweiMark(JingweiMark mark) {
    // The new mark reuses the same creator, size and resolution objects and starts from the other
    // mark's current image and zoom.
    this(mark.getISourceImage(), mark.creator, mark.originalSize,
         mark.originalRes, mark.markColor, mark.zoom.getValue());
  }

  public void updateData(ISourceImage image, JingweiMarkCreator creator,
                         Dimension2D originalSize, Resolution originalRes,
                         Color markColor, double scale) {
    setISourceImage(image);
    this.creator = creator;
    this.originalSize = originalSize;
    this.originalRes = originalRes;
    this.markColor = markColor;
    zoom = new Zoom(scale);
    regenerateImage();
  }

  public ISourceImage getPrintImage(Resolution res, Rectangle safeRect) {
    // Scale is the ratio of output to original resolution on each axis; for example, original 72 x
    // 72 and output 144 x 288 give xScale 2 and yScale 4.
    double xScale = res.getResX() / originalRes.getResX();
    double yScale = res.getResY() / originalRes.getResY();

    ISourceImage scaledImage = generateScaledImage(xScale, yScale);

    if (safeRect != null && scaledImage != null)
      scaledImage = new JAISourceImage(scaledImage, safeRect);

    return scaledImage;
  }

  public void zoomChanged(double zoomScale) {
    this.zoom = new Zoom(zoomScale);
    ISourceImage iSourceImage = generateScaledImage(zoomScale, zoomScale);
    setISourceImage(iSourceImage);
  }

  private void regenerateImage() {
    double previousZoom = zoom == null ? 1 : zoom.getValue();
    zoomChanged(previousZoom);
  }

  private ISourceImage generateScaledImage(double xScale, double yScale) {
    double scaledWidth = originalSize.getWidth() * xScale;
    double scaledHeight = originalSize.getHeight() * yScale;
    // The int casts truncate, so a 40.6 x 40.6 size at scale 1 becomes 40 x 40.
    Dimension dimension = new Dimension((int)scaledWidth, (int)scaledHeight);

    // Only xScale reaches the creator, so the stroke width follows the horizontal factor.
    BufferedImage scaledMark =
      creator.getBufferedImage(dimension, markColor, Color.WHITE, xScale);

    // The millimetre size comes from the bitmap the creator actually returned, measured at the
    // scaled pixel density, not from the requested dimension.
    Resolution pixelDensity = Resolution.getResolutionScale(originalRes, xScale, yScale);
    Dimension sizeInPixels = new Dimension(scaledMark.getWidth(), scaledMark.getHeight());
    ImageDimension imageDimension = new ImageDimension(pixelDensity, sizeInPixels);

    CutFile cutFile = new CutFile();
    // The single registration point sits at half the width and half the height in millimetres, the
    // centre of the mark.
    CutRegMark regMark = new CutRegMark(imageDimension.getWidthmm()/2,
                                        imageDimension.getHeightmm()/2, "Onyx");
    cutFile.addRegistrationMark(regMark);

    return new BufferedSourceImage(scaledMark, imageDimension, cutFile);
  }
}
