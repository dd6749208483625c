package onyx.core.source.variabledata;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.util.Collection;
import java.util.LinkedList;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.swing.BorderFactory;
import javax.swing.JPanel;

import net.jcip.annotations.GuardedBy;

import onyx.framework.media.jai.CacheManager;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.UnitConvert;

/**
 * Panel used to display preview image. This panel scales the image so that the
 * document is 300 pixels in width or 200 pixels in height.
 */
class BarcodeEditDialog$BarcodeEditPanel$PreviewPanel extends JPanel {
    /**
     * Maximum preview images width.
     */
    private static final int MAX_PREVIEW_WIDTH = 300;
    /**
     * Maximum preview images height.
     */
    private static final int MAX_PREVIEW_HEIGHT = 200;
    /**
     * Resolution of preview image.
     */
    private final Resolution previewRes;
    /**
     * Lock used to allow updates and display to be in different threads.
     */
    private final Object updateLock = new Object();
    /**
     * Preview image.
     */
    @GuardedBy("updateLock")
    private BufferedImage previewImage;

    /**
     * Barcode edit panel this preview panel belongs to.
     */
    final private BarcodeEditDialog$BarcodeEditPanel editPanel;

    /**
     * Create a new preview panel.
     *
     * @param panel
     *            panel this preview panel belongs to.
     */
    public BarcodeEditDialog$BarcodeEditPanel$PreviewPanel(
            BarcodeEditDialog$BarcodeEditPanel panel) {
        super();

        this.editPanel = panel;
        setBorder(BorderFactory.createEtchedBorder());

        // A zero or negative placement would divide by zero below, so it falls back to the text
        // point resolution.
        if (panel.myProperties.getPlacement().getWidth() > 0
                && panel.myProperties.getPlacement().getHeight() > 0) {
            // This gives pixels per inch that make the placement fill 300 pixels. For example, a
            // 254 mm wide placement is 10 inches, which gives 30 dpi.
            double scaleW = MAX_PREVIEW_WIDTH
                    / UnitConvert.mm2inches(panel.myProperties.getPlacement()
                            .width);
            double scaleH = MAX_PREVIEW_HEIGHT
                    / UnitConvert.mm2inches(panel.myProperties.getPlacement()
                            .height);
            // Taking the smaller scale keeps both sides within 300 x 200 while preserving the
            // aspect ratio.
            double res = Math.min(scaleW, scaleH);
            previewRes = new Resolution(res, res);
        } else {
            previewRes = TextAnnotationProperties.pointResolution;
        }
        // The image is built in the constructor, so getPreferredSize has a real size before the
        // dialog is packed.
        updatePreviewImage();
    }

    /**
     * Update the preview image with data provided by the annotation properties
     * and repaint the preview image to be up to date.
     */
    public void updatePreview() {
        updatePreviewImage();
        repaint();
    }

    /**
     * Update the buffered image for the preview image using data provided by
     * the annotation properties. This simply makes an annotation using the
     * current properties, cropping the image to just the annotation.
     */
    private void updatePreviewImage() {
        // This code is basically what is done to actually annotate the
        // file in practice.
        Collection<Annotation> annotations = new LinkedList<Annotation>();
        // Negative sizes are clamped to zero so the canvas and crop sizes below never go negative.
        Rectangle canvasRect = previewRes
                .mm2Pixels(this.editPanel.myProperties.getPlacement());
        if (canvasRect.width < 0)
            canvasRect.width = 0;
        if (canvasRect.height < 0)
            canvasRect.height = 0;

        annotations.add(this.editPanel.myProperties.getAnnotation(
                this.editPanel.previewString, previewRes, true));

        ImageLayout imageLayout = new ImageLayout();
        ColorModel cm = ColorModel.getRGBdefault();
        imageLayout.setColorModel(cm);
        // The 64 x 64 sample model only fixes the tile layout and ARGB band format, not the image
        // size.
        imageLayout.setSampleModel(cm.createCompatibleSampleModel(64, 64));

        RenderingHints tempHints = new RenderingHints(JAI.KEY_IMAGE_LAYOUT,
                imageLayout);
        // A single 255 fill value is given for the background, so uncovered areas come out at full
        // intensity.
        Number[] background = { 255 };

        tempHints.add(CacheManager.getCacheHint("DEFAULT_CACHE"));
        ParameterBlockJAI pb = new ParameterBlockJAI("Annotator");
        pb.setParameter("annotations", annotations);
        pb.setParameter("fillColor", background);

        // The canvas reaches from the origin to the far corner of the placement, so the annotation
        // lands at its true pixel offset.
        pb.setParameter(
                "size",
                new Dimension(canvasRect.x + canvasRect.width, canvasRect.y
                        + canvasRect.height));
        PlanarImage image = JAI.create("Annotator", pb, tempHints);
        Rectangle bounds = image.getBounds();
        // The crop starts at the placement's top-left corner and runs to the far edge of the
        // rendered bounds.
        Dimension size = new Dimension(bounds.width
                + (bounds.x - canvasRect.x), bounds.height
                + (bounds.y - canvasRect.y));
        PlanarImage cropImage = JAICreator.createCropOp(image, new Rectangle(
                canvasRect.getLocation(), size), null);
        // The crop keeps the original coordinates; moving the origin to 0,0 lets paint draw it at
        // the insets.
        cropImage = JAICreator.moveOriginTo(cropImage, 0, 0, null);
        // This assignment does not take updateLock, even though paint reads the field under that
        // lock.
        previewImage = ImageUtil.planarToBufferedImage(cropImage,
                BufferedImage.TYPE_INT_ARGB);
    }

    /**
     * Get the preferred size of the preview panel. If the preview image is
     * loaded then this returns the preview image size with insets included,
     * at least 300x200, otherwise it returns the preset preferred size
     * 300x200. {@inheritDoc}
     *
     * @see javax.swing.JComponent#getPreferredSize()
     */
    @Override
    public Dimension getPreferredSize() {
        if (previewImage != null) {
            Insets in = getInsets();
            int width = in.left + in.right + previewImage.getWidth();
            // The preview image can be larger than 300 x 200 but never smaller, so the layout
            // stays stable when the barcode is tiny.
            if (width < MAX_PREVIEW_WIDTH)
                width = MAX_PREVIEW_WIDTH;
            int height = in.top + in.bottom + previewImage.getHeight();
            if (height < MAX_PREVIEW_HEIGHT)
                height = MAX_PREVIEW_HEIGHT;
            return new Dimension(width, height);
        } else {
            return new Dimension(MAX_PREVIEW_WIDTH, MAX_PREVIEW_HEIGHT);
        }
    }

    /**
     * Overridden paint method to display preview image. {@inheritDoc}
     *
     * @see javax.swing.JPanel#paint(java.awt.Graphics)
     */
    @Override
    public void paint(Graphics g) {
        super.paint(g);
        Graphics2D g2d = (Graphics2D) g;

        Insets in = getInsets();
        // Holding the lock keeps paint from drawing while an image swap is in progress, for
        // writers that take the same lock.
        synchronized (this.updateLock) {
            if (previewImage != null) {
                g2d.drawImage(previewImage, in.left, in.top, null);
            }
        }
    }
}
