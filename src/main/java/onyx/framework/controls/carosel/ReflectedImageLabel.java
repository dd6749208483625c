package onyx.framework.controls.carosel;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JLabel;

/**
 * A label that creates an image of an image, flips it
 * vertically and fades the image out
 *
*/
public class ReflectedImageLabel extends JLabel {

    private String text = "";
    private BufferedImage bufferedImage = null;    
    private static final Font reference = new Font("Arial", Font.BOLD, 14);

    /**
     * Construct the label from an image via a string url
     * @param url the address of the image to reflect
     */
    public ReflectedImageLabel(String url) {

        Image image = getImage(url);

        if (image != null) //protect against a null image
            setupImage(image);

    }

    /**
     * Construct the label from an image that is local
     * @param image the image to reflect
     */
    public ReflectedImageLabel(Image image) {
        if (image != null) //protect against a null image
            setupImage(image);
    }
    
    /**
     * Construct the label from an image via a string url
     * @param url the address of the image to reflect
     * @param width the width the image should be scaled to
     * @param height the height the image should be scaled to
     */
    public ReflectedImageLabel(String url, int width, int height) {
        this(url);
        setPreferredSize(new Dimension(width, height));
    }
    
    /**
     * Construct the label from an image that is local
     * @param image the image to reflect
     * @param width the width the image should be scaled to
     * @param height the height the image should be scaled to
     */
    public ReflectedImageLabel(Image image, int width, int height) {
        this(image);
        setPreferredSize(new Dimension(width, height));
    }
    
    /**
     * Construct the label from an image via a string url
     * @param url the address of the image to reflect
     * @param text the label to place below the image
     * @param width the width the image should be scaled to
     * @param height the height the image should be scaled to
     */
    public ReflectedImageLabel(String url,String text, int width, int height) {
        this(url,width,height);
        this.text = text;
    }

    /**
     * Construct the label from an image that is local
     * @param image the image to reflect
     * @param text the label to place below the image
     * @param width the width the image should be scaled to
     * @param height the height the image should be scaled to
     */
    public ReflectedImageLabel(Image image, String text, int width, int height) {
        this(image,width,height);
        this.text = text;
    }

    /**
     * Return a memory only copy of the image located on the web
     *
     * @param url address of the image
     * @return the web image
     */
    private Image getImage(String url) {

        BufferedImage image = null;

        try {

            // A malformed or unreadable address is only printed, and the method returns null. The
            // label then shows no image but stays usable.
            URL webimage = new URL(url);

            image = ImageIO.read(webimage);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (image != null) //protect against null image
            return image;

        return null;
    }

    /**
     * Set up the image by creating a reflection and adding the fade.
     * @param image the image to apply this too
     */
    private void setupImage(Image image) {

        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice gd = ge.getDefaultScreenDevice();
        GraphicsConfiguration conf = gd.getDefaultConfiguration();

        // The composite is one and a half times the source height: the original fills the top, and
        // the reflection drawn at y = midHeight shows only its upper half. For a 200 x 100 image
        // the composite is 200 x 150.
        BufferedImage composite = 
            conf.createCompatibleImage(image.getWidth(null),
                            (int) (image.getHeight(null) * 1.5),
                            Transparency.TRANSLUCENT);

        Graphics2D g2d = composite.createGraphics();
        
        // 2. copy the image to the top portion of this new image
        g2d.drawImage(image,0,0,null);
        g2d.dispose();
        
        BufferedImage flip =
            conf.createCompatibleImage(image.getWidth(null),
                            image.getHeight(null),
                            Transparency.TRANSLUCENT);

        final Graphics2D g = flip.createGraphics();

        // 3. flip the drawing vertically

        final int midHeight = image.getHeight(null);
        // Scaling by -1 and then translating by -midHeight maps source row y to destination row
        // midHeight - y, so the image lands upside down in the flip buffer.
        AffineTransform tx = AffineTransform.getScaleInstance(1, -1);

        tx.translate(0, -midHeight);
        AffineTransform oldTx = g.getTransform();
        g.setTransform(tx);

        // 4. copy the image into the
        // flipped buffer
        g.drawImage(image, 0, 0, 
                    image.getWidth(null),
                    midHeight,
                    0,
                    0,
                    image.getWidth(null),
                    image.getHeight(null),
                    null);

        // The original transform must be restored before the mask is filled, or the gradient would
        // be flipped together with the image.
        g.setTransform(oldTx);
        
        // 5. create the gradient mask - use the composite
        // AlphaComposite to modify the drawing operation.
        // DST_OUT fades out the destination content
        // according to the alpha of the mask

        GradientPaint mask =
            new GradientPaint(0, 0, new Color(0, 0, 0, 0.5f), 0,
                              midHeight/2f, new Color(0, 0, 0, 1f));

        // DstOut keeps the destination scaled by one minus the mask alpha. Alpha 0.5 at the top
        // leaves the reflection half visible; alpha 1 at midHeight/2 and below erases it.
        g.setComposite(AlphaComposite.DstOut);
        g.setPaint(mask);
        g.fill(new Rectangle2D.Double(0, 0, image.getWidth(null), midHeight));
        g.dispose();
        
        Graphics2D g2 = composite.createGraphics();
        g2.drawImage(flip,0,midHeight,null);

        g2.dispose();

        //now set the image
        this.bufferedImage = composite;
        // The preferred height is the source height; getPreferredSize adds the extra half for the
        // reflection.
        setPreferredSize(new Dimension(image.getWidth(null),image.getHeight(null)));
    }
    
    /**
     * Resize the image properly when reflected
     */
    @Override
    public Dimension getPreferredSize(){
        Dimension dim = super.getPreferredSize();
        // Every preferred size is scaled, including one set through a constructor. A preferred
        // size of 100 x 100 is reported as 100 x 150.
        dim.height = (int) (dim.height * 1.5);
        return dim;
    }
    
    
    /**
     * Write out the buffered image
     */
    @Override
    public void paint(Graphics grp)
    {
        Graphics2D g2d = (Graphics2D) grp;
        Image img = this.bufferedImage;
        
        // This undoes the 1.5 factor, so midHeight is the height of the unreflected image at the
        // current size, where the reflection starts.
        final int midHeight = (int) (getHeight()/1.5);
        
        // enable anti-aliasing
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                         RenderingHints.VALUE_ANTIALIAS_ON);
        // enable bilinear interpolation
        // (so scaled images will be smooth, not blocky)
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                         RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        
        if (img != null) //no image when loading failed
            g2d.drawImage(img, 0, 0, getWidth(), getHeight(),
                         0,0, img.getWidth(null), img.getHeight(null),null);
        
        if(text.length() > 0)
        {
            Graphics2D g2 = (Graphics2D) grp;
            FontRenderContext frc = g2.getFontRenderContext();
            Rectangle2D r = reference.getStringBounds(text, frc);
            
            // The text is scaled to span the full label width, measured against the 14 point
            // reference font. Text 70 wide in a 140 wide label is drawn at 28 points.
            final double scale = getWidth()/r.getWidth();
            
            g2.setFont(new Font("Arial",Font.BOLD,(int)(scale*14)));
            grp.setColor(Color.WHITE);
            // The baseline sits one scaled text height below the top of the reflection, so the
            // text overlays the reflection.
            grp.drawString(text,0,midHeight + (int)(r.getHeight() * scale));
        }
    }

}
