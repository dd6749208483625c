/*
 * Shows a scaled-down rendering of a source image, centred in the panel inside a one-pixel black
 * frame. Setting the image or resizing the panel calls updatePreviewImage, which bumps a
 * generation counter and renders a scaled copy on a new background thread. The finished image is
 * handed back to the event thread and installed only if no newer request started meanwhile; paint
 * draws whatever previewImage currently holds. main builds an eleven-cell sample template over an
 * image file and shows it in a 500 by 500 frame.
 */
package onyx.core.source.template;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.JAISourceImage;
import onyx.core.sourceimage.Magnification;
import onyx.core.sourceimage.PixelScaleSourceImage;
import onyx.core.sourceimage.TemplateSourceImage;
import onyx.core.template.IImageTemplate;
import onyx.core.template.ImageTemplate;
import onyx.core.template.TemplateCell;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.UnitConvert;

@SuppressWarnings("serial")
public class SourceImagePreviewPanel extends JPanel implements ComponentListener {
  /**
   * May be null, in which case no preview is rendered and any pending render is discarded.
   */
  ISourceImage sourceImage;
  /**
   * Set on the event thread by the render callback and cleared on resize; null means only the
   * plain panel is painted.
   */
  BufferedImage previewImage;
  /**
   * Each update request takes a new number; a finished render whose number no longer matches the
   * current one is dropped.
   */
  private final AtomicInteger previewGeneration = new AtomicInteger();

  @Override
  public Dimension getPreferredSize() {
    Dimension d = super.getPreferredSize();
    // At least 100 pixels each way, even when the superclass suggests less.
    d.width = Math.max(d.width, 100);
    d.height = Math.max(d.height, 100);
    return d;
  }

  public SourceImagePreviewPanel() {
    setOpaque(false);
    addComponentListener(this);
  }

  public SourceImagePreviewPanel(final ISourceImage sourceImage) {
    this();
    this.sourceImage = sourceImage;
    updatePreviewImage();
  }

  public void setSourceImage(final ISourceImage sourceImage) {
    this.sourceImage = sourceImage;
    // The old preview stays on screen until the new render replaces it.
    repaint();
    updatePreviewImage();
  }

  @Override
  public void paint(final Graphics g) {
    super.paint(g);
    if (previewImage != null) {
      Dimension size = getSize();
      // Centres the image: panel 300 wide, image 200 wide gives x = 50; an image larger than the
      // panel gives a negative offset.
      int x = (size.width - previewImage.getWidth()) / 2;
      int y = (size.height - previewImage.getHeight()) / 2;
      g.drawImage(previewImage, x, y, this);
      g.setColor(Color.black);
      // Width plus one from x minus one puts the frame one pixel outside the image on every side.
      g.drawRect(x - 1, y - 1, previewImage.getWidth() + 1, previewImage.getHeight() + 1);
    }
  }

  @Override
  public void componentResized(final ComponentEvent e) {
    System.out.println("Preview Resized: " + getSize());
    // Cleared so an image sized for the old bounds isn't drawn while the new one renders.
    previewImage = null;
    repaint();
    updatePreviewImage();
  }

  @Override
  public void componentMoved(final ComponentEvent e) {
  }

  @Override
  public void componentShown(final ComponentEvent e) {
  }

  @Override
  public void componentHidden(final ComponentEvent e) {
  }

  private void updatePreviewImage() {
    // Incremented before the null check, so clearing the source also cancels any render still in
    // flight.
    final int generation = previewGeneration.incrementAndGet();
    if (sourceImage == null) {
      return;
    }

    // Scaling runs off the event thread; each call starts a new thread, and only the result of
    // the latest call is kept.
    new Thread(new Runnable() {
      @Override
      public void run() {
        Dimension size = getSize();
        // A panel not yet laid out has zero size; rendering is skipped, and the later resize event
        // starts another render.
        if (size.width <= 0 || size.height <= 0) {
          return;
        }
        ImageDimension dim = sourceImage.getSize();

        // Scale image to fit the panel
        Resolution res = Resolution.getScreenResolution();
        // Fits the image's on-screen pixel size within the panel less 2 pixels for the frame:
        // panel 502 by 302 and image 1000 by 500 pixels gives min(0.5, 0.6) = 0.5.
        double scaleMag =
            Math.min((double) (size.width - 2) / res.mm2PixelsX(dim.getWidthmm()),
                (double) (size.height - 2) / res.mm2PixelsY(dim.getHeightmm()));
        PixelScaleSourceImage scaledImage =
            new PixelScaleSourceImage(sourceImage, new Magnification(scaleMag, scaleMag), res);

        // The pixel rendering happens here, off the event thread.
        final BufferedImage image = scaledImage.getBufferedImage();

        SwingUtilities.invokeLater(new Runnable() {
          @Override
          public void run() {
            // Two quick resizes give generations 1 and 2; when render 1 finishes the current value
            // is 2, so its image is thrown away.
            if (generation != previewGeneration.get()) {
              return;
            }
            previewImage = image;
            repaint();
          }
        });
      }
    }).start();
  }

  public static void main(final String[] args) {
    IImageTemplate sampleTemplate =
        new ImageTemplate("Sample Template", new Dimension(UnitConvert.inches2mm(22.0), UnitConvert.inches2mm(10.0)));
    // Cells are given in inches as x, y, width, height: one 8 by 10 column, two 7 by 5 cells, then
    // eight 3.5 by 2.5 cells, filling the 22 by 10 template (8 + 7 + 3.5 + 3.5 = 22).
    sampleTemplate.addCell(new TemplateCell("1", UnitConvert.inches2mm(0.0, 0.0, 8.0, 10.0)));
    sampleTemplate.addCell(new TemplateCell("2", UnitConvert.inches2mm(8.0, 0.0, 7.0, 5.0)));
    sampleTemplate.addCell(new TemplateCell("3", UnitConvert.inches2mm(8.0, 5.0, 7.0, 5.0)));
    sampleTemplate.addCell(new TemplateCell("4", UnitConvert.inches2mm(15.0, 0.0, 3.5, 2.5)));
    sampleTemplate.addCell(new TemplateCell("5", UnitConvert.inches2mm(15.0, 2.5, 3.5, 2.5)));
    sampleTemplate.addCell(new TemplateCell("6", UnitConvert.inches2mm(15.0, 5.0, 3.5, 2.5)));
    sampleTemplate.addCell(new TemplateCell("7", UnitConvert.inches2mm(15.0, 7.5, 3.5, 2.5)));
    sampleTemplate.addCell(new TemplateCell("8", UnitConvert.inches2mm(18.5, 0.0, 3.5, 2.5)));
    sampleTemplate.addCell(new TemplateCell("9", UnitConvert.inches2mm(18.5, 2.5, 3.5, 2.5)));
    sampleTemplate.addCell(new TemplateCell("10", UnitConvert.inches2mm(18.5, 5.0, 3.5, 2.5)));
    sampleTemplate.addCell(new TemplateCell("11", UnitConvert.inches2mm(18.5, 7.5, 3.5, 2.5)));

    JFrame frame = new JFrame();
    File f = new File("G:\\Graphics\\HUGE_FILES\\tiled\\WinenPeppers_tiled.tif");
    JAISourceImage jaiSource =
        new JAISourceImage(f, new ImageDimension(new Resolution(72.0, 72.0), new Dimension(3270, 3100)));

    TemplateSourceImage sample = new TemplateSourceImage(jaiSource, sampleTemplate);

    frame.add(new SourceImagePreviewPanel(sample));
    frame.setSize(new Dimension(500, 500));
    frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    frame.setVisible(true);
  }
}
