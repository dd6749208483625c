/*
 * Static helpers for AWT, Swing and JAI imaging: loading icons and fitting them to a size, drawing
 * dashed lines, dashed rectangles and a shaded hue ring, converting between Image, BufferedImage
 * and PlanarImage, rotating, and opening images in frames. The icon loaders end either in the
 * ImageIcon-plus-size overload or in the stream overload, which reads through ImageRead and scales
 * through JAICreator. The display overloads wrap rasters into a BufferedImage and all end in the
 * RenderedImage overload, which puts an ImagePanel in a new JFrame. The default screen's
 * GraphicsConfiguration is read once when the class loads and backs createOnscreenImage.
 */
package onyx.framework.utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.PixelGrabber;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RasterFactory;
import javax.media.jai.RenderedOp;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

import onyx.framework.media.ImageRead;
import onyx.framework.media.jai.CacheManager;
import onyx.framework.media.jai.operator.NotThisColorDescriptor;
import onyx.framework.media.jai.widget.ImagePanel;

public class ImageUtil {
    
    /**
     * Resolved once at class load from the default screen device; createOnscreenImage uses it, and
     * so does the one-argument planarToBufferedImage through that method.
     */
    private static final GraphicsConfiguration graphicsConfiguration = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
    static volatile long time = 0L;

    public static ImageIcon createImageIcon(Class c, String path) {
        return createImageIcon(c,path, null);
    }

    /**
     * Resolves path relative to class c. A missing resource is logged and replaced by
     * images/no_image.png, resolved relative to ImageUtil. Null comes back only when that fallback
     * is missing too.
     */
    public static ImageIcon createImageIcon(Class c, String path, Dimension preferredSize) {
        URL imgURL = c.getResource(path);
        if(imgURL == null){
        	ErrorLog.getInstance().logError("Couldn't find file: "+path);
            imgURL = ImageUtil.class.getResource("images/no_image.png");
        }


        
        if (imgURL != null) {
            return createImageIcon(new ImageIcon(imgURL), preferredSize);
        } else {
            return null;
        }
    }
    public static ImageIcon createImageIcon(InputStream str){
        return createImageIcon(str, null);
    }
    /**
     * Fits the icon inside preferredSize while keeping its aspect ratio, because the smaller of
     * the two axis ratios wins. For example, a 200x100 icon and a 50x50 size give scale =
     * min(0.25, 0.5) = 0.25, so the result is 50x25. A null size returns the icon unchanged.
     */
    public static ImageIcon createImageIcon(ImageIcon icon, Dimension preferredSize){
    	if (preferredSize != null) {
    		double scale = Math.min((double)preferredSize.width/icon.getIconWidth(),(double)preferredSize.height/icon.getIconHeight());
    		icon = new ImageIcon(icon.getImage().getScaledInstance((int)(scale*icon.getIconWidth()), (int)(scale*icon.getIconHeight()), Image.SCALE_SMOOTH));
    	}
    	return icon;
    }
    /**
     * @param preferredSize The size to scale the icon to
     */
    public static ImageIcon createImageIcon(InputStream stream, Dimension preferredSize){
        // Null comes back for a null stream, for an image that can't be read, or for an
        // IOException, which is logged. Otherwise the image is read with the DEFAULT_CACHE hint,
        // optionally scaled, and copied into a BufferedImage, and then the JAI op is disposed.
        if(stream == null)
            return null;
	try{
            ImageIcon icon = null;
            RenderedOp image = ImageRead.readImageIO(stream,CacheManager.getCacheHint("DEFAULT_CACHE"));
            if(image != null){
                if(preferredSize != null){
                    image = JAICreator.createScaleOp(image, preferredSize, null, CacheManager.getCacheHint("DEFAULT_CACHE"));
                }
                icon = new ImageIcon(image.getAsBufferedImage());
                image.dispose();
            }
            return icon;
        }catch(IOException e){
            ErrorLog.getInstance().logError("Couldn't load file stream");
            return null;
        }

    }
    /**
     * Draws a dashed line alternating between the primary and the secondary color.
     */
    public static void drawDashedLine(Graphics g, int x1, int y1, int x2, int y2, float dashSize, float gapSize, Color primary, Color secondary){
        // A null color becomes fully transparent black, so that pass leaves no visible mark.
        if(primary == null)
            primary = new Color(0,0,0,0);
        if(secondary == null)
            secondary = new Color(0,0,0,0);

        // Counts the whole dash-plus-gap periods that fit. A 25-pixel line with dash 4 and gap 2
        // holds 4 periods of 6, which leaves a 1-pixel tail.
        double length = Math.sqrt((x2-x1)*(x2-x1)+(y2-y1)*(y2-y1));
        int numObjects = (int)(length/(dashSize+gapSize));

        //determine dash length in x and y directions
        double dx = (dashSize/length)*(x2-x1);
        // The gap step along each axis is scaled the same way as the dash step. A horizontal line
        // from x=0 to x=25 with gap 2 gives cdx = 2 and cdy = 0.
        double cdx = (gapSize/length)*(x2-x1);
        double dy = (dashSize/length)*(y2-y1);
        double cdy = (gapSize/length)*(y2-y1);

        //each drawn segment is one pixel shorter so it ends before the next one starts
        double dxLine = dx;
        // The pixel is taken off toward zero on each axis, so a zero component stays zero and a
        // vertical or horizontal line stays straight.
        if(dx>0)dxLine=dx-1;
        else if(dx<0) dxLine=dx+1;
        double cdxLine = cdx;
        if(cdx>0)cdxLine=cdx-1;
        else if(cdx<0)cdxLine=cdx+1;
        double dyLine = dy;
        if(dy>0)dyLine=dy-1;
        else if(dy<0)dyLine=dy+1;
        double cdyLine = cdy;
        if(cdy>0)cdyLine=cdy-1;
        else if(cdy<0)cdyLine=cdy+1;

        // The first pass draws every dash in primary, stepping one full period from the start
        // point each time.
        double sx = x1;
        double sy = y1;
        g.setColor(primary);
        for(int i = 0; i < numObjects; i++){
            g.drawLine((int)sx,(int)sy,(int)(sx+dxLine),(int)(sy+dyLine));
            sx += dx + cdx;
            sy += dy + cdy;
        }

        // The second pass starts one dash step in, so it covers every gap in secondary.
        sx = x1 + dx;
        sy = y1 + dy;
        g.setColor(secondary);
        for(int i = 0; i < numObjects; i++){
            g.drawLine((int)sx,(int)sy,(int)(sx+cdxLine),(int)(sy+cdyLine));
            sx += dx + cdx;
            sy += dy + cdy;
        }

        //draw last segment between end of dash and endpoint
        double lastlength = length - numObjects*(dashSize + gapSize);
        // Fills the remainder past the last full period. For the 25-pixel example, 4*6 = 24 leaves
        // 1 pixel, which is not longer than the dash, so one primary segment runs from x=24 to the
        // endpoint.
        if(lastlength > 0)
        {
            g.setColor(primary);
            sx = x1+ numObjects*(dx+cdx);
            sy = y1 + numObjects*(dy+cdy);
            // When the tail is longer than a dash, a whole dash is drawn and the rest up to the
            // endpoint is drawn in secondary.
            if(lastlength>dashSize)
            {
                g.drawLine((int)sx, (int)sy, (int)(sx+dxLine), (int)(sy+dyLine));
                sx = sx+dx;
                sy = sy+dy;

                if((lastlength - dashSize)>0)
                {
                    g.setColor(secondary);
                    g.drawLine((int)sx, (int)sy, x2, y2);
                }
            } else{
                g.drawLine((int)sx, (int)sy, x2, y2);
            }
        }
    }
    /**
     * Each edge is its own dashed line, drawn from its top or left end. The dash pattern therefore
     * restarts on every edge, and corners are shared by two edges.
     */
    public static void drawDashedRectangle(Graphics g, int x1, int y1, int x2,int y2, float dashSize, float gapSize, Color primary, Color secondary){
        drawDashedLine(g,x1,y1,x2,y1,dashSize,gapSize,primary,secondary);
        drawDashedLine(g,x1,y1,x1,y2,dashSize,gapSize,primary,secondary);
        drawDashedLine(g,x2,y1,x2,y2,dashSize,gapSize,primary,secondary);
        drawDashedLine(g,x1,y2,x2,y2,dashSize,gapSize,primary,secondary);
    }
    public static void drawDashedRectangle(Graphics g, Rectangle rect, float dashSize, float gapSize, Color primary, Color secondary){
    	// Turns width and height into inclusive far corners, so a 10x5 rectangle at (0,0) is drawn
    	// from (0,0) to (9,4).
    	drawDashedRectangle(g,rect.x, rect.y, rect.x+rect.width-1, rect.y+rect.height-1,dashSize ,gapSize ,primary ,secondary );
    }

    /* Draws a color wheel that is used to specifiy a color value in a panel.*/
    public static void drawColorWheel(Component panel, Graphics g, int edgeBuffer, int ringWidth)
    {
        // The ring is centered in the component. Its outer radius is half the smaller dimension
        // after edgeBuffer is taken off, so 200x150 with a buffer of 10 gives (150-10)>>1 = 70.
        final int width = panel.getWidth();
        final int height = panel.getHeight();
        final int centerx = width>>1;
        final int centery = height>>1;
        final int radius = Math.min(width - edgeBuffer, height - edgeBuffer) >> 1;
        Ellipse2D outside = new Ellipse2D.Float(centerx-radius, centery-radius, radius<<1, radius<<1);
        Ellipse2D inside = new Ellipse2D.Float(centerx-radius+ringWidth,centery-radius+ringWidth,(radius<<1) - (ringWidth<<1),(radius<<1) - (ringWidth<<1));
        // Radius of the ring's midline, where the shading is lightest.
        double  middle = radius - (ringWidth>>1);
        final double tau = 2.0 * Math.PI;

        // Only pixels inside the current clip rectangle are visited, so repainting a small region
        // touches only that region.
        final int minY = (int) g.getClipBounds().getY();
        final int maxY = (int) g.getClipBounds().getY() + g.getClipBounds().height;

        final int minX = (int) g.getClipBounds().getX();
        final int maxX = (int) g.getClipBounds().getX() + g.getClipBounds().width;
        
        for(int y = minY; y < maxY; y++)
        for(int x = minX; x < maxX; x++){

            // Keeps only ring pixels, which lie inside the outer ellipse and outside the inner
            // one.
            if(!outside.contains(x,y))
                continue;
            if(inside.contains(x,y))
                continue;

            int inX = x - centerx;
            int inY = y - centery;
            final double atanv = Math.atan((double)inY/inX);
            // Screen y grows downward, so the right half uses -atan and the left half uses pi -
            // atan, with 2pi added in the lower right, putting theta in 0..2pi counter-clockwise
            // as seen on screen. For example, (10,-10) gives atan(-1) = -pi/4, so theta = pi/4 and
            // hue = 0.125.
            double theta = 0;
            //determine which quadrant we are in and set the rotation accordingly
            if(inX < 0 && inY < 0){ //Quadrant 2
                theta = Math.PI - atanv;
            }
            else if(inX >= 0 && inY < 0){ //Quadrant 1
                theta = 0.0 - atanv;
            }
            else if(inX < 0 && inY >= 0){ //Quadrant 3
                theta = Math.PI - atanv;
            }
            else{ //Quadrant 4
                theta = tau - atanv;
            }

            // Distance in pixels from the ring's midline; it drives the darkening below.
            double distanceFromMiddle = Math.abs(Math.sqrt(Math.pow(inX,2d)+Math.pow(inY,2d)) - middle);

            // The hue is the angle as a fraction of a full turn, at full saturation and
            // brightness.
            double hue = theta/tau;
            float saturation = 1.0f;
            float brightness = 1.0f;
            int rgb = Color.HSBtoRGB((float)hue,saturation,brightness);
            Color hueColor = new Color(rgb);
            // Each channel is cut by up to half, in proportion to the distance from the midline
            // over half the ring width. On a 20-pixel ring, a pixel 10 out from the midline turns
            // 255 into 255 - 1.0*127 = 128.
            int rv = hueColor.getRed();
            int gv = hueColor.getGreen();
            int bv = hueColor.getBlue();
            //Shade the color based on how far away from the edge of the ring we are
            Color shadedColor = new Color((int)(rv - (distanceFromMiddle/(double)(ringWidth>>1))*(rv>>1)),
                                (int)(gv - (distanceFromMiddle/(double)(ringWidth>>1))*(gv>>1)),
                                (int)(bv - (distanceFromMiddle/(double)(ringWidth>>1))*(bv>>1)));
            g.setColor(shadedColor);
            // A line from a point to itself plots that single pixel.
            g.drawLine(x,y,x,y);

        }
        // Grey anti-aliased outlines are drawn over both ring edges after the fill. The
        // anti-aliasing hint stays set on the caller's Graphics after this returns.
        Graphics2D g2d = ((Graphics2D)g);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setColor(new Color(128,128,128,255));
        g2d.drawOval(centerx-radius, centery-radius, radius<<1, radius<<1);
        g2d.drawOval(centerx-radius+ringWidth,centery-radius+ringWidth,(radius<<1) - (ringWidth<<1),(radius<<1) - (ringWidth<<1));
    }

    /**
     * A BufferedImage is returned as is. Any other image is first passed through ImageIcon so it
     * is fully loaded and its width and height are known, and then it is drawn into a new image.
     */
    public static BufferedImage toBufferedImage(Image image){
        if (image instanceof BufferedImage) {
            return (BufferedImage)image;
        }
        image = new ImageIcon(image).getImage();
        boolean hasAlpha = hasAlpha(image);
        BufferedImage bimage = null;
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        // A screen-compatible image is preferred, with BITMASK transparency when the source has
        // alpha. If the environment is headless, a HeadlessException leaves bimage null and the
        // plain TYPE_INT_RGB or TYPE_INT_ARGB image below is used.
        try {
            int transparency = Transparency.OPAQUE;
            if (hasAlpha) {
                transparency = Transparency.BITMASK;
            }
            GraphicsDevice gs = ge.getDefaultScreenDevice();
            GraphicsConfiguration gc = gs.getDefaultConfiguration();
            bimage = gc.createCompatibleImage(
                image.getWidth(null), image.getHeight(null), transparency);
        } catch (HeadlessException e) {
        }

        if (bimage == null) {
            int type = BufferedImage.TYPE_INT_RGB;
            if (hasAlpha) {
                type = BufferedImage.TYPE_INT_ARGB;
            }
            bimage = new BufferedImage(image.getWidth(null), image.getHeight(null), type);
        }

        Graphics g = bimage.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();

        return bimage;
    }
  public static boolean hasAlpha(Image image) {
        // If buffered image, the color model is readily available
        if (image instanceof BufferedImage) {
            return ((BufferedImage)image).getColorModel().hasAlpha();
        }
        // Use a pixel grabber to retrieve the image's color model;
        // grabbing a single pixel is usually sufficient
         PixelGrabber pg = new PixelGrabber(image, 0, 0, 1, 1, false);
        try {
            pg.grabPixels();
        } catch (InterruptedException e) {
        }
        // Get the image's color model
        return pg.getColorModel().hasAlpha();
    }
  /**
   * Converts <code>BufferedImage</code> to <code>Image</code>
   * @param bbi An BufferedImage
   * @return An Image conversion of <code>bbi</code>
   */
  public static Image toImage(BufferedImage bbi){
      return Toolkit.getDefaultToolkit().createImage(bbi.getSource());
  }
    /**
     * This creates a BufferedImage that is optimized for display on the host system.
     */
    public static BufferedImage createOnscreenImage(int width, int height, int transparency){
        // The transparency argument takes a java.awt.Transparency constant.
        return graphicsConfiguration.createCompatibleImage(width,height,transparency);
    }
    /**
     * Rotates and image by a specified angle, and provides the resulting image of the expanded size
     */
    public static BufferedImage rotateImage(BufferedImage in, double angle, GraphicsConfiguration config){
        
        // The new size is the bounding box of the rotated rectangle. A 100x50 image at 45 degrees
        // gives 100*0.707 + 50*0.707, which floors to 106x106, and at 90 degrees it gives 50x100.
        double sin = Math.abs(Math.sin(Math.toRadians(angle))), cos = Math.abs(Math.cos(Math.toRadians(angle)));
        int w = in.getWidth();
        int h = in.getHeight();
        int neww = (int)Math.floor(w*cos+h*sin);
        int newh = (int)Math.floor(h*cos+w*sin);
        BufferedImage rval = config.createCompatibleImage(neww, newh, in.getColorModel().getTransparency());
        Graphics2D rg = rval.createGraphics();
        // Shifts so that the original sits centered in the larger canvas, then rotates about the
        // original's own center inside that shifted space.
        rg.translate((neww-w) >> 1, (newh-h) >> 1);
        rg.rotate(Math.toRadians(angle), w >> 1, h>>1);
        rg.drawRenderedImage(in, null);
        rg.dispose();
        return rval;
    }


    public static void displayImage(Raster image, ColorModel cmodel, String title, Dimension preferredsize){
        displayImage(image,cmodel,title,preferredsize,null);
    }

    public static void displayImage(Raster image, ColorModel cmodel, String title, Dimension preferredsize, Point location){
        if(cmodel==null) cmodel = ColorModel.getRGBdefault();
        // Builds a WritableRaster over the same sample model and data buffer so that a plain
        // Raster can back a BufferedImage. A null color model falls back to the default RGB model.
        WritableRaster wr = RasterFactory.createWritableRaster(image.getSampleModel(), image.getDataBuffer(), null);
        BufferedImage img = new BufferedImage(cmodel, wr, false, null);
        displayImage(img, title, preferredsize, location);

    }

    public static void displayImage(WritableRaster image, ColorModel cmodel, String title, Dimension preferredsize){
        displayImage(image,cmodel,title,preferredsize,null);
    }

    public static void displayImage(WritableRaster image, ColorModel cmodel, String title, Dimension preferredsize, Point location){
        if(cmodel == null) cmodel = ColorModel.getRGBdefault();
        BufferedImage img = new BufferedImage(cmodel, image, false, null);
        displayImage(img, title, preferredsize, location);
    }

    public static void displayImage(RenderedImage image, String title){
        displayImage(image,title,null,null);
    }

     public static void displayImage(RenderedImage image, String title, Dimension preferredsize){
        displayImage(image,title,preferredsize,null);
    }
     
   /**
    * Each call opens a new frame, and a null image is ignored. Without a size, ImagePanel sizes
    * itself from the image. The frame is made 35 pixels wider and 55 pixels taller than the panel
    * to make room for its decorations.
    */
   public static void displayImage(RenderedImage image, String title, Dimension preferredsize, Point location){
        if(image == null) return;
        JFrame frame = new JFrame(title);
        ImagePanel imgPanel;
        if(preferredsize == null){
            imgPanel = new ImagePanel(image);
        }else{
            imgPanel = new ImagePanel(image,preferredsize);
        }
        
        frame.add(imgPanel);
        frame.setSize(imgPanel.getWidth()+35,imgPanel.getHeight()+55);
        if(location != null){
            frame.setLocation(location.x, location.y);
        }

        // Closing the window disposes only this frame and leaves the rest of the application
        // running.
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        frame.setVisible(true);
    }
    /**
     * Displays each band separated by band seperation and then by the level.
     */
    public static void displayLevels(PlanarImage image, String title, Dimension preferredSize){
       
        // Each band becomes its own output. BandSelect pulls the band out and a format op converts
        // it to byte samples. Both use a layout hint whose one-band grey model takes that band's
        // bit depth.
        PlanarImage[] output = new PlanarImage[image.getNumBands()];

        int[] numBits = image.getColorModel().getComponentSize();
        for(int band = 0; band < output.length; band++){
            ColorSpace tcs = ColorSpace.getInstance(ColorSpace.CS_GRAY);


            ColorModel tcm = new ComponentColorModel(tcs, 
                                                     new int[] {numBits[band]}, //bits for luma
                                                     false,  //use alpha?
                                                     false,  //pre-alpha multiplied?
                                                     Transparency.OPAQUE,
                                                     DataBuffer.TYPE_BYTE);
            ImageLayout layout2 = new ImageLayout();
            layout2.setColorModel(tcm);
            layout2.setSampleModel(tcm.createCompatibleSampleModel(64,64));
            RenderingHints hints3 = new RenderingHints(JAI.KEY_IMAGE_LAYOUT,layout2);

            ParameterBlockJAI paramBlockJAI1 = new ParameterBlockJAI("BandSelect");

            
            int[] values = new int[] { band };
            paramBlockJAI1.setSource(image, 0);
            paramBlockJAI1.setParameter("bandIndices",values);
            output[band] = JAI.create("BandSelect",paramBlockJAI1,hints3);

            ParameterBlockJAI pb = new ParameterBlockJAI("format");
            pb.setSource(output[band],0);
            pb.setParameter("dataType", DataBuffer.TYPE_BYTE);
            output[band] = JAI.create("format", pb,hints3);

            // Computed as band 0's component size squared, so 1 bit gives 1, 2 bits give 4 and 8
            // bits give 64. Only a result below 4 takes the per-level path.
            int numLevels = (int)Math.pow(image.getColorModel().getComponentSize(0),2f);
            
            if(numLevels < 4){
                for(int level = 0; level < numLevels; level++){
                    PlanarImage temp = output[band];
                    ArrayList<Integer> color = new ArrayList<Integer>();
                    color.add(level);
                    // Registers the NotThisColor operation before it is created by name; this runs
                    // again for every level.
                    NotThisColorDescriptor.initialize();
                    ParameterBlockJAI pb1 = new ParameterBlockJAI("NotThisColor");
                    pb1.setSource(temp,0);
                    pb1.setParameter("color",color);
                    // Each level opens its own 500x500 window showing NotThisColor applied with
                    // that level value.
                    ImageUtil.displayImage(JAI.create("NotThisColor",pb1), title + " [Separation: " + band + "]" + " [Level: " + level + "]",new Dimension(500,500));
                }
            }else{
                // Otherwise the whole byte-formatted band opens in a single 500x500 window.
                ImageUtil.displayImage(output[band], title+" [Band: "+band+"]", new Dimension(500,500));
            }
            
        }
    }

    /**
     * Draws the JAI image with an identity transform into a same-sized image of the given
     * BufferedImage type constant.
     */
    public static BufferedImage planarToBufferedImage(PlanarImage pImg, int type){
        BufferedImage img2 = new BufferedImage(pImg.getWidth(), pImg.getHeight(), type);
        Graphics2D g2 = (Graphics2D) img2.getGraphics();
        g2.drawRenderedImage(pImg, new AffineTransform());
        g2.dispose();
        return img2;
    }
    /**
     *
     * Converts a planar image to a BufferedImage.
     */
    public static BufferedImage planarToBufferedImage(PlanarImage pImg){
        // Keeps the source's transparency but uses a layout compatible with the default screen
        // rather than the source's color model.
        BufferedImage rval = createOnscreenImage(pImg.getWidth(), pImg.getHeight(), pImg.getColorModel().getTransparency());
        Graphics2D g2 = rval.createGraphics();
        g2.drawRenderedImage(pImg, new AffineTransform());
        g2.dispose();
        return rval;
        
    }
    /**
         * Converts a PlanarImage to a BufferedImage, but scales the image down to the specified width and height.
         */
        public static BufferedImage planarToBufferedImage(PlanarImage img, int toWidth, int toHeight, boolean scaleAspect){
            // Each factor maps the source size to the target size. With scaleAspect, the smaller
            // factor is applied to both axes, so 400x200 into 100x100 scales by 0.25 to 100x50.
            // Otherwise each axis is scaled by its own factor.
            float wfactor = (float)(toWidth/(double)img.getWidth());
            float hfactor = (float)(toHeight/(double)img.getHeight());
            RenderedOp imgop;
            if(scaleAspect){
                float mfactor = (wfactor < hfactor) ? wfactor : hfactor;
                imgop = JAICreator.createScaleOp(img, mfactor, mfactor, null, null);
            }else{
                imgop = JAICreator.createScaleOp(img, wfactor, hfactor, null, null);
            }
            return planarToBufferedImage(imgop);

        }
        /**
         * masks a single color in a buffered image as translucent so that something on top
         * of the image can get the color to paint
         */
        public static BufferedImage maskPreviewColor(BufferedImage img, int[] color, int toColor[]){
            // Draws the source into a new ARGB copy so that every pixel has four samples in R, G,
            // B, A order. Both color and toColor must follow that order, and the source image is
            // left unchanged.
            BufferedImage newimg = new BufferedImage(img.getWidth(),img.getHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = (Graphics2D)newimg.getGraphics();
            g2d.drawImage(img,null,null);
            g2d.dispose();
            // One buffer is reused for the whole scan; getPixel fills it and returns it.
            int[] pixels = new int[4];
            WritableRaster raster = newimg.getRaster();
            

            for(int x = 0; x < raster.getWidth(); x++)
                for(int y = 0; y < raster.getHeight(); y++){
                    int[] val = raster.getPixel(x, y, pixels);
                    boolean swap = true;
                    assert(val.length == color.length);
                    // A pixel is replaced only when all four samples match, alpha included. For
                    // example, color {255,0,255,255} with toColor {0,0,0,0} turns opaque magenta
                    // fully transparent.
                    for(int i = 0; i < val.length; i++){
                        if(val[i]!=color[i]){
                            swap = false;
                        }
                    }
                    if(swap){
                        raster.setPixel(x,y,toColor);
                    }
                    
                }

            return newimg;
        }



}
