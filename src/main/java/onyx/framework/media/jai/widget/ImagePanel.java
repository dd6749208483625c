/*
 * Shows one image in a scrolling view. The image goes onto a rendering canvas that uses the
 * high-resolution policy, the canvas sits in a panel under the non-stretched centre constraint,
 * and that panel becomes the viewport's view. The component takes either the given size or the
 * image's size capped by the screen, and both constructors finish by setting the scroll steps.
 */
package onyx.framework.media.jai.widget;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.image.RenderedImage;

import javax.media.jai.PlanarImage;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.ImageRenderingCanvas;
import onyx.framework.ui.ImageRenderingPolicy;

public class ImagePanel extends JScrollPane
{
    ImageRenderingCanvas panel;

    /**
     * constructor with size
     *
     * @param ri  RenderedImage to display
     * @param size  Dimension describing this components size
     */
    public ImagePanel(RenderedImage ri, Dimension size) 
    {
    	super();	
        panel = new ImageRenderingCanvas("No Image");
        // A PlanarImage is used directly, and any other RenderedImage is wrapped first, so the
        // canvas always receives a PlanarImage.
        if(ri instanceof PlanarImage)
        	panel.setImage( (PlanarImage) ri);
        else
	        panel.setImage( PlanarImage.wrapRenderedImage(ri));
    	panel.setRenderPolicy(ImageRenderingPolicy.HIGHRES_POLICY);

        JPanel border = new JPanel(new StackedBorderLayout());
        border.setBorder(null);
        border.add(panel, "CenterNonStretched");
        getViewport().add(border);
        
        this.setSize(size);
        adjustScrollBars();
    }
    
    /**
     * Constructor without size.  Component size will be determined by the 
     * RenderedImage's size.
     *
     * @param ri  RenderedImage to display
     */
    public ImagePanel(RenderedImage ri) 
    {
        panel = new ImageRenderingCanvas("No Image");
        if(ri instanceof PlanarImage)
        	panel.setImage( (PlanarImage) ri);
        else
	        panel.setImage( PlanarImage.wrapRenderedImage(ri));
    	panel.setRenderPolicy(ImageRenderingPolicy.HIGHRES_POLICY);
        
        JPanel border = new JPanel(new StackedBorderLayout());
        border.setBorder(null);
        border.add(panel, "CenterNonStretched");
        getViewport().add(border);
        this.setSize(calculateSize(ri));
        adjustScrollBars();
    }

    private void adjustScrollBars()
    {
    	// One arrow click scrolls 50 pixels and one track click scrolls 250, on both axes.
    	this.getVerticalScrollBar().setUnitIncrement(50);
    	this.getVerticalScrollBar().setBlockIncrement(250);
    	this.getHorizontalScrollBar().setUnitIncrement(50);
    	this.getHorizontalScrollBar().setBlockIncrement(250);
    }
    
    /**
     * Takes the smaller of screen and image in each dimension; for example, a 1920x1080 screen and
     * an 800x1200 image give 800x1080.
     */
    private static Dimension calculateSize(RenderedImage ri) 
    {
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        d.width = Math.min(d.width, ri.getWidth());
        d.height = Math.min(d.height, ri.getHeight());
        return d;
    }
    
}
