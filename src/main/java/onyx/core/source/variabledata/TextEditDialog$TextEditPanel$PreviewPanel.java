/*
 * Shows a scaled preview of the owner panel's current text settings, sized to fit inside a scroll
 * pane. The constructor picks one resolution that makes the text placement fit within 300 by 200
 * pixels, then builds the first image. Each later updatePreview call rebuilds the image from the
 * owner's properties and sample string, then revalidates and repaints. The image comes from the
 * JAI Annotator operation, is cropped to the placement, and is kept as a BufferedImage that
 * getPreferredSize and paint both read.
 */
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
import javax.swing.JPanel;

import net.jcip.annotations.GuardedBy;

import onyx.framework.media.jai.CacheManager;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.UnitConvert;

class TextEditDialog$TextEditPanel$PreviewPanel extends JPanel
{
    /**
     * These two limits are both the area the placement is scaled to fit and the smallest preferred
     * size the panel reports.
     */
    private static final int MAX_PREVIEW_WIDTH = 300;
    private static final int MAX_PREVIEW_HEIGHT = 200;
    /**
     * paint holds this lock while it reads previewImage.
     */
    private final Object updateLock = new Object();
    /**
     * Chosen once in the constructor; every rebuild of the image reuses it.
     */
    private final Resolution previewRes;
    @GuardedBy("updateLock") private BufferedImage previewImage;
    final TextEditDialog$TextEditPanel owner;
    
    public TextEditDialog$TextEditPanel$PreviewPanel(TextEditDialog$TextEditPanel owner)
    {
        super();
        this.owner = owner;
        
        double percent;
        
        // Computes pixels per inch as the smaller of the two fits. For example, 254 mm by 101.6 mm
        // is 10 by 4 inches, giving min(300/10, 200/4) = 30, so the placement renders 300 by 120
        // pixels.
        if(owner.myProperties.placement.getWidth() > 0.0 && owner.myProperties.placement.getHeight() > 0.0)
        {
            percent = Math.min(MAX_PREVIEW_WIDTH / UnitConvert.mm2inches(owner.myProperties.placement.width), MAX_PREVIEW_HEIGHT / UnitConvert.mm2inches(owner.myProperties.placement.height));
            previewRes = new Resolution(percent,percent);
        }
        else
        {
            // With only one positive dimension, only that dimension is fitted. With neither, the
            // shared pointResolution from TextAnnotationProperties is used.
            if(owner.myProperties.placement.getWidth() > 0.0)
            {
                percent = MAX_PREVIEW_WIDTH / UnitConvert.mm2inches(owner.myProperties.placement.width);
                previewRes = new Resolution(percent,percent);
            }
            else
            {
                if(owner.myProperties.placement.getHeight() > 0.0)
                {
                    percent = MAX_PREVIEW_HEIGHT / UnitConvert.mm2inches(owner.myProperties.placement.height);
                    previewRes = new Resolution(percent,percent);
                }
                else
                    previewRes = TextAnnotationProperties.pointResolution;
            }
        }
        // Builds the image right away, so getPreferredSize already has a size to report when the
        // panel is first laid out.
        updatePreviewImage();
    }
    
    public void updatePreview()
    {
        updatePreviewImage();
        validate();
        repaint();
    }
    
    private void updatePreviewImage()
    {
        Collection annotations;
        Annotation annot;
        Rectangle rect;
        Rectangle aRect;
        ImageLayout layout;
        ColorModel colorModel;
        RenderingHints hints;
        Number[] fillColor;
        ParameterBlockJAI pb;
        PlanarImage image;
        Rectangle bounds;
        Dimension size;
        PlanarImage newImage;

        annotations = new LinkedList();

        // Converts the millimetre placement to pixels at the preview resolution; negative widths
        // or heights are clamped to zero.
        rect = previewRes.mm2Pixels(owner.myProperties.placement);
        if(rect.width < 0)
            rect.width = 0;
        if(rect.height < 0)
            rect.height = 0;
        
        annot = owner.myProperties.getAnnotation(owner.previewString, previewRes);
        aRect = annot.getPlacement();
        
        // An unsized placement in either direction falls back to the annotation's own placement,
        // so the crop below still has an area to cover.
        if(rect.width == 0||rect.height == 0)
        {
            rect.x = aRect.x;
            rect.y = aRect.y;
            rect.width = aRect.width;
            rect.height = aRect.height;
        }
        annotations.add(annot);
        
        // Layout hints give the Annotator output the default RGB color model, a sample model built
        // from it, and the cache named by the DEFAULT_CACHE key.
        layout = new ImageLayout();
        colorModel = ColorModel.getRGBdefault();
        layout.setColorModel(colorModel);
        layout.setSampleModel(colorModel.createCompatibleSampleModel(64, 64));
        hints = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, layout);
        fillColor = new Number[1];
        fillColor[0] = 255;
        hints.add(CacheManager.getCacheHint("DEFAULT_CACHE"));
        
        pb = new ParameterBlockJAI("Annotator");
        
        pb.setParameter("annotations", annotations);
        pb.setParameter("fillColor", fillColor);
        // The canvas spans from the origin to the far corner of the placement, so the whole
        // rectangle lies inside it.
        pb.setParameter("size", new Dimension(rect.x+rect.width, rect.y+rect.height));
        
        image = JAI.create("Annotator", pb, hints);
        bounds = image.getBounds();
        
        // Measures from the placement's corner to the far edge of the rendered bounds. For
        // example, bounds at x 0 with width 400 and rect.x 50 give a width of 350.
        size = new Dimension(bounds.width+(bounds.x-rect.x), bounds.height+(bounds.y-rect.y));

        newImage = JAICreator.createCropOp(image, new Rectangle(rect.getLocation(), size), null);
        // The crop keeps the placement's coordinates, so the origin is moved to 0,0 and paint can
        // draw it at the inset corner.
        newImage = JAICreator.moveOriginTo(newImage, 0, 0, null);

        previewImage = ImageUtil.planarToBufferedImage(newImage);
    }
    
    public Dimension getPreferredSize()
    {
        Dimension size;
        Insets insets;
        int width;
        int height;
        
        if(previewImage != null)
        {
            insets = getInsets();
            
            // Image size plus the border insets, raised to at least 300 by 200. A 120 pixel tall
            // image still reports a height of 200.
            width = previewImage.getWidth() + insets.left + insets.right;
            if(width < MAX_PREVIEW_WIDTH)
                width = MAX_PREVIEW_WIDTH;
            
            height = previewImage.getHeight() + insets.top + insets.bottom;
            if(height < MAX_PREVIEW_HEIGHT)
                height = MAX_PREVIEW_HEIGHT;
            
            size = new Dimension(width, height);
        }
        else
            size = new Dimension(MAX_PREVIEW_WIDTH, MAX_PREVIEW_HEIGHT);
        
        return size;
    }
    
    public void paint(Graphics g)
    {
        Graphics2D g2d;
        Insets insets;
        
        super.paint(g);
        
        g2d = (Graphics2D)g;
        insets = getInsets();
        
        // Draws under the lock, offset by the insets; with no image, only the normal panel
        // painting is done.
        synchronized(updateLock)
        {
            if(previewImage != null)
                g2d.drawImage(previewImage, insets.left, insets.top, null);
        }
    }
}
