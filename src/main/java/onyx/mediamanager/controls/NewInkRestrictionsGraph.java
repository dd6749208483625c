/*
 * Draws one or more ink curves, each a list of DensityPoints with x and y in percent, as filled
 * polygons over a white, gridded plot area, with percent axes and axis titles unless simpleGraph
 * is set. updateGraph or a resize marks the graph dirty. The next paint works out the plot
 * rectangle and redraws axes, grid and border. Only when dirty does it rebuild the cached curve
 * image through calculateCurves, which also refills controlPointList with hit rectangles in
 * component coordinates. mouseMoved looks up the rectangle under the pointer and stores it in
 * mousePoint, and paint then highlights that point and prints its volume and density.
 */
package onyx.mediamanager.controls;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;
import onyx.mediamanager.utils.ChannelItem;
import onyx.mediamanager.controls.ICCOptionsGraph.GlyphWrapper;
import onyx.mediamanager.utils.DensityPoint;

@SuppressWarnings("serial")
@LanguageResourceKey("mediamanager/controls")
public class NewInkRestrictionsGraph extends JPanel implements MouseMotionListener
{
    private Font font;
    /**
     * One GeneralPath per curve, cleared and rebuilt by calculateCurves.
     */
    private Vector<GeneralPath> paths;
    /**
     * Curves to plot, each inner list traced in order. It starts empty, so a paint before
     * updateGraph draws no curves.
     */
    private ArrayList<ArrayList<DensityPoint>> points = new ArrayList<ArrayList<DensityPoint>>();
    
    private String yAxisLabel;
    private String xAxisLabel;
    
    /**
     * Cached rendering of the curves, sized to the plot rectangle and drawn at its top-left
     * corner. It is replaced only when a rebuild sees a positive width and height.
     */
    private BufferedImage image;
	/**
	 * Hit rectangles paired with their points, in component coordinates. They are collected only
	 * when showControlPoints is true, so otherwise hovering finds nothing.
	 */
	private ArrayList<ControlPointWrapper> controlPointList;
	private ChannelItem colorChannel;
	/**
	 * Control point under the pointer, or null. mouseMoved sets it and paint reads it.
	 */
	private ControlPointWrapper mousePoint;
    
	private NumberFormat volumeFormatter;
	private NumberFormat densityFormatter;
	/**
	 * When true, paint skips the axes, tick labels and titles, and the plot fills the whole area
	 * inside the border.
	 */
	private boolean simpleGraph;
    
    /**
     * Indicates whether the curves have to be recalculated before the image is drawn,
     * e.g. after a resize or after new points were set.
     */
    boolean dirty = true;
    
    /**
     * Set from the show_ir_control_points application property in the constructor.
     */
    private boolean showControlPoints = false;  
    /**
     * MARKER is the tick length in pixels; SPACER is the gap between the plot edge and an axis
     * line, and between label rows.
     */
    static int MARKER 	= 3;  
    static int SPACER 	= 4;
    
    public NewInkRestrictionsGraph(ChannelItem colorChannel, boolean simpleGraph)
    {
        super();
        
        this.colorChannel = colorChannel;
        this.simpleGraph = simpleGraph;
        
        String str = OnyxApp.getProperty("show_ir_control_points");
        // An empty or missing property keeps the default false. Boolean.valueOf yields true only
        // for "true" in any letter case, so any other text turns the points off.
        if (str != null && !str.equals(""))
        {
        	showControlPoints = Boolean.valueOf(str);
        }
  
        // Always one decimal. paint divides y by 100 because the percent format multiplies by 100,
        // so a y of 45 shows as 45.0%.
        volumeFormatter = NumberFormat.getPercentInstance();
        volumeFormatter.setMaximumFractionDigits(1);
        volumeFormatter.setMinimumFractionDigits(1);
        
        // Density shows one or two decimals, e.g. 1.5 as 1.5 and 1.234 as 1.23.
        densityFormatter = NumberFormat.getNumberInstance();
        densityFormatter.setMaximumFractionDigits(2);
        densityFormatter.setMinimumFractionDigits(1);
        
        paths = new Vector<GeneralPath>();
        controlPointList = new ArrayList<ControlPointWrapper>();
        
        xAxisLabel = ResourceProvider.Factory.getInstance().getString(getClass(), "ink_coverage");
        yAxisLabel = ResourceProvider.Factory.getInstance().getString(getClass(), "ink_volume");
        JLabel tmp = new JLabel();
        Font f = tmp.getFont();
        // One point smaller than the look and feel's default label font; used for tick labels,
        // titles and the hover readout.
        font = new Font(f.getName(), f.getStyle(), f.getSize() - 1);
        
        // The curve image is sized to the plot area, so a resize forces a rebuild on the next
        // paint.
        addComponentListener(new ComponentAdapter()
        {
            @Override
            public void componentResized(ComponentEvent e)
            {
                dirty = true;
                repaint();
            }
        });

        addMouseMotionListener(this);
    }

    /**
     * Keeps the caller's list itself. Changes the caller makes to it later show up at the next
     * rebuild.
     */
    public void updateGraph(ArrayList<ArrayList<DensityPoint>> points)
    {
        this.points = points;
        this.dirty = true;
        repaint();
    }

    /**
     * Computes the plot rectangle (x, y, endx, endy) from the border insets and, unless
     * simpleGraph, shrinks it to leave room for the labels. It then paints, in order, the axes,
     * background, grid, border, curve image and hover readout, so later layers cover earlier ones.
     */
    @Override
	public void paint(Graphics g) 
	{
    	super.paint(g);
    	
    	Graphics2D g2 = (Graphics2D) g;
    	
    	g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    	
    	g2.setFont(font);
    	FontRenderContext frc = g2.getFontRenderContext();
    	
    	int x = 0;
    	int y = 0;
    	int width  = getWidth();
    	int height = getHeight();
    	// Without a border, endx and endy are the last pixel column and row of the component.
    	int endx   = x + width  - 1;
        int endy   = y + height - 1;
    	
        Border border = getBorder();
        Insets insets = null;
        if (border != null) 
        {
            insets = border.getBorderInsets(this);
            if (insets != null)
            {
            	// Insets move the origin in and pull the far edges back.
            	x 		= insets.left;
            	y 		= insets.top;
            	endx 	= width  - insets.right;
        		endy 	= height - insets.bottom;
            }
        }
        
        //get the drawable area
        width  	= endx - x;
        // E.g. a component 300 wide with 10 pixel side insets gives x 10, endx 290 and width 280.
        height 	= endy - y;
               
        if (!simpleGraph)
        {
            //draw the labels and axis

            //generate a wrapper for each to figure out the max width and height
            GlyphWrapper wrapper;
            // X ticks every 10 percent, eleven labels. The tallest label sets the row height
            // reserved below the plot.
            double maxHeight = 0;
            ArrayList<GlyphWrapper> wrappers = new ArrayList<GlyphWrapper>(); //store for later rendering
            for(int i=0;i<=100;i+=10)
            {
                String label = "" + i + "%";
                wrapper = new GlyphWrapper(label, font, frc);
                wrappers.add(wrapper);
                maxHeight = Math.max(maxHeight, wrapper.bounds.getHeight());
            }
            maxHeight = Math.ceil(maxHeight);
            
            // Y ticks every 20 percent, six labels. The widest label sets the column width
            // reserved to the left.
            double maxWidth = 0;
            ArrayList<GlyphWrapper> yWrappers = new ArrayList<GlyphWrapper>(); //store for later rendering
            for(int i=0;i<=100;i+=20)
            {
                String label = "" + i + "%";
                wrapper = new GlyphWrapper(label, font, frc);
                yWrappers.add(wrapper);
                maxWidth = Math.max(maxWidth, wrapper.bounds.getWidth());
            }
            maxWidth = Math.ceil(maxWidth);
            
            //get the label height
            
            GlyphVector glyphVector = font.createGlyphVector(frc, xAxisLabel);
            Rectangle2D labelBounds = glyphVector.getVisualBounds();

            GlyphVector glyphVectorY = font.createGlyphVector(frc, yAxisLabel);
            Rectangle2D labelBoundsY = glyphVectorY.getVisualBounds();
            
            // Pulls the right edge in by half the width of the last x label, so that label,
            // centred on the last tick, stays inside the component.
            endx -= Math.ceil(wrappers.get(wrappers.size()-1).bounds.getWidth()/2d); //adjust for the odd sized last label
            // Bottom margin: gap, tick, 2 pixels, tick label row, gap and the x title height.
            endy -= SPACER+MARKER+2+maxHeight+SPACER+labelBounds.getHeight(); //make room for markers
            
            // Lowers the top by half the height of the top y label, which is centred on the top
            // tick.
            y+= Math.ceil(yWrappers.get(yWrappers.size()-1).bounds.getHeight()/2d); //adjust for the odd sized last label
            // Left margin: gap, tick, 2 pixels, widest y label, gap and the y title height, since
            // the rotated title's height becomes a width.
            x+=SPACER+MARKER+2+Math.ceil(maxWidth)+SPACER+labelBoundsY.getHeight();
            
            //re-calculate iwth and height
            width  = endx - x;
            // From here on, width and height are the plot size used for tick positions and the
            // hover clip.
            height = endy - y;
            
            // A disabled graph draws its axes and labels in light gray.
            if (isEnabled())
            {
            	g.setColor(Color.black);
            }
            else
            {
            	g2.setColor(Color.lightGray);
            }
            
            //draw x axis
            int index = 0;
            // The x axis line sits SPACER pixels below the plot bottom.
            g.drawLine(x,endy+SPACER, endx, endy+SPACER);        
            for (GlyphWrapper wrapper2 : wrappers)
            {
                // Tick i lies at x + width * i / 10; with width 500, tick 3 is at x + 150. Each
                // label is centred under its tick.
                int xh = (int) (x + (width * (index) / 10d));
                g.drawLine(xh, endy+SPACER, xh, endy+SPACER+MARKER);
                g.drawString(wrapper2.str, xh - (int)(wrapper2.bounds.getWidth()/2), (int) (endy+SPACER+MARKER+2+maxHeight));
                index++;
            }
            //draw xaxis label
            g.drawString(xAxisLabel, x + ((endx - x) / 2) - (int) (g.getFontMetrics().getStringBounds(xAxisLabel, g).getWidth() / 2), (int) (endy+SPACER+MARKER+2+maxHeight+4+labelBounds.getHeight()));
               
            //draw y axis
            index = 0; 
            // The y axis line sits SPACER pixels left of the plot.
            g.drawLine(x - SPACER, y, x - SPACER, endy);
            for (GlyphWrapper wrapper2 : yWrappers)
            {
                // Ticks count up from the bottom: with height 400, index 2 lies at endy - 160.
                // Labels are right-aligned to the tick and lowered by half their height to sit
                // centred on it.
                int yh = (int) (endy - (height * (index) / 5d));
                g.drawLine(x-SPACER, yh, x-SPACER-MARKER, yh);
                g.drawString(wrapper2.str, (int) (x - SPACER - MARKER - 2 - wrapper2.bounds.getWidth()), 
                        (int) (yh + +wrapper2.bounds.getHeight()/2d));
                index++;
            }
           
            //draw y label
            AffineTransform previousXform = g2.getTransform();
            // After a -90 degree rotation a drawing point (u, v) lands at screen (v, -u), so text
            // runs upward. yPos is the negated screen y where the title starts, which centres it
            // on the plot height. The second drawString coordinate becomes the screen x of the
            // baseline.
            g2.rotate(-Math.toRadians(90));
            
            int yPos = - (int) (endy - (endy-y-labelBoundsY.getWidth())/2d);
            g.drawString(yAxisLabel, yPos, (int)(x - SPACER - MARKER - 2 - maxWidth - SPACER));
            
            // Restores the transform so nothing after this is drawn rotated.
            g2.setTransform(previousXform);
        }
        
        // draw the background
        Rectangle boundsRect = new Rectangle(x, y, endx - x, endy - y);

        // The white fill covers only the plot rectangle, not the label margins.
        g.setColor(Color.white);
        g2.fill(boundsRect);
        

        // draw the gridlines in #e0e0e0
        g.setColor(new Color(224, 224, 224));
        // Light gray dashes, 2 pixels on and 2 off.
        g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, 2, 1f, new float[] { 2f, 2f }, 0f));
        // Horizontal lines step by a fifth of the plot height from the top, matching the five
        // y-axis intervals.
        for (double yyy = 0; yyy < 1; yyy += 0.2)
        {
            g.drawLine(x, y + (int) (((yyy * (endy-y+1)))), endx, y + (int) (yyy * (endy-y + 1)));
        }

        // Vertical lines step by a tenth of the width from the left, matching the x ticks.
        for (double xxx = 0; xxx < 1; xxx += 0.1)
        {
            g.drawLine(x + (int) (((xxx * (endx-x+1)))), y, 
                    x + (int) ((xxx * (endx-x+1))), endy);
        }

        if (isEnabled())
        {
        	g2.setColor(Color.black);
        }
        else
        {
        	g2.setColor(Color.lightGray);
        }
        
        // Swaps the dashed grid stroke back to a solid one for the border.
        g2.setStroke(new BasicStroke(1));
        //draw the boundaries
        g.drawRect(x, y, endx - x, endy - y);
        
        if(dirty)
        {
            // The image origin is passed as offsets so the stored hit rectangles come out in
            // component coordinates.
            calculateCurves(endx - x, endy - y, x - 0, y - 0);
        }
        
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The curve image is drawn at 80 percent opacity, so the grid shows faintly through it.
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f));
        
        g2.drawImage(image, x, y, null);    
        
        if (mousePoint != null)
        {
        	// Clips the marker and readout to the plot area.
        	g2.setClip(x, y, width, height);
        	
        	g2.setColor(Color.darkGray);
        	g2.draw(mousePoint.controlShape);
        	g2.fill(mousePoint.controlShape);
	        	
        	g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        	// Readout in the plot's top-left corner, with the density line placed one font size
        	// plus 5 pixels below the volume line.
        	g2.drawString("Volume: " + volumeFormatter.format(mousePoint.densityPoint.getY() / 100), x+10, y+15);
        	g2.drawString("Density: " + densityFormatter.format(mousePoint.densityPoint.getDensity()), x+10, y+15+font.getSize()+5);
        }
    }
    
    /**
     * Builds a GeneralPath for each list of density points and draws it into the image.
     * 
     * @param width
     *            the width of the image
     * @param height
     *            the height of the image
     * @param offsetX
     *            the horizontal position of the image in the component
     * @param offsetY
     *            the vertical position of the image in the component
     */
    private void calculateCurves(int width, int height, int offsetX, int offsetY)
    {
    	// Cleared first, so an early return leaves no stale paths or hit rectangles.
    	paths.clear();
    	controlPointList.clear();

    	// A zero or negative size returns with dirty still true, so every paint retries until the
    	// area has room.
    	if (width <= 0 || height <= 0)
        {
            return;
        }
        
        // A fresh transparent image on each rebuild. With no curves it stays empty and dirty stays
        // true.
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                
        if (points.size() == 0)
        {
            return;
        }

        Graphics2D imageGraphics = (Graphics2D) image.getGraphics();

        int colorR = colorChannel.getColor().getRed();
        int colorG = colorChannel.getColor().getGreen();
        int colorB = colorChannel.getColor().getBlue();
        
        for (ArrayList<DensityPoint> densityPoints : points)
        {
            GeneralPath path = new GeneralPath();
            ArrayList<Rectangle2D.Double> tmpList = new ArrayList<Rectangle2D.Double>();
            
            // Each polygon starts at the bottom-left corner, which is 0 percent coverage and 0
            // percent volume.
            path.moveTo(0, height);

            for (DensityPoint densityPoint : densityPoints)
            {                   
                // Percent to pixels, with y flipped because image y grows downward. With width 400
                // and height 200, point (25, 60) maps to (100, 80).
                double xx = (double) width * densityPoint.getX() / 100d;
                double yy = (double) height - ((double) height * densityPoint.getY() / 100d);


                path.lineTo(xx, yy);
                
                // build this polygon
                if(densityPoint.getX() >= 100 && densityPoint.getY() > 0) 
                {
                	// At or beyond 100 percent coverage with positive volume, the outline drops to
                	// the bottom-right corner. closePath then runs along the baseline instead of
                	// cutting diagonally back to the start.
                	path.lineTo(width, height);
                }
                
                if (showControlPoints)
                {
                	// 4 by 4 squares centred on the point are drawn into the image. Copies shifted
                	// by the offsets serve as hover targets.
                	tmpList.add(new Rectangle2D.Double(xx-2, yy-2, 4, 4));
                	
                	//keep translated points
                	Rectangle2D.Double rect2d = new Rectangle2D.Double(xx-2+offsetX, yy-2+offsetY, 4, 4);
                	controlPointList.add(new ControlPointWrapper(rect2d, densityPoint));
                }
            }
            
            path.closePath();

            // A single curve gets the channel colour at alpha 192.
            if (points.size() == 1)
            {
            	imageGraphics.setColor(new Color(colorR, colorG, colorB, 192));
            }
            else
            {
                //the first curve is the lightest, the following ones approach the channel colour
                int rr = (int) (colorR + (255 - colorR) * 0.7)
                        - (int) ((255 - colorR) * 0.7) / (points.size() - 1) * points.indexOf(densityPoints);
                int gg = (int) (colorG + (255 - colorG) * 0.7)
                        - (int) ((255 - colorG) * 0.7) / (points.size() - 1) * points.indexOf(densityPoints);
                int bb = (int) (colorB + (255 - colorB) * 0.7)
                        - (int) ((255 - colorB) * 0.7) / (points.size() - 1) * points.indexOf(densityPoints);
                
                imageGraphics.setColor(new Color(rr, gg, bb, 164));
            }
            
            imageGraphics.fill(path);
            
            // Translucent black 1.5 pixel antialiased outline over the fill.
            imageGraphics.setColor(new Color(0, 0, 0, 96));
            imageGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            imageGraphics.setStroke(new BasicStroke(1.5f));
            imageGraphics.draw(path);
            
            imageGraphics.setColor(new Color(0, 0, 0, 96));
            
            // tmpList is empty unless showControlPoints is set.
            for (Rectangle2D.Double rect : tmpList)
            {
            	imageGraphics.draw(rect);
            }
            
            paths.add(path);
        }

        // Only a rebuild that reaches the end clears dirty.
        dirty = false;
    }

    /**
     * Dragging leaves the hover highlight as it is.
     */
    @Override
	public void mouseDragged(MouseEvent e)
    {
      
    }

    /**
     * Tests control points in list order and takes the first hit, so points of earlier curves win
     * where they overlap. It repaints only when the hit point changes.
     */
    @Override
	public void mouseMoved(MouseEvent e)
    {
    	ControlPointWrapper previousDP = mousePoint;
    	mousePoint = null;
    	
    	// An 8 by 8 box around the pointer against 4 by 4 markers gives a hit when the pointer is
    	// less than 6 pixels from a marker's centre on each axis.
    	Rectangle g2 = new Rectangle(e.getX()-4, e.getY()-4, 8, 8);
    	
        for(int i=0;i<controlPointList.size();i++)
        {
        	ControlPointWrapper tmp = controlPointList.get(i);

        	if (tmp.controlShape.intersects(g2))
        	{
        		mousePoint = tmp;
        		break;
        	}
        }
        
        if (mousePoint != previousDP)
        {
        	repaint();
        }
    }

    /**
     * Pairs a hit rectangle in component coordinates with the DensityPoint it came from, so the
     * readout can show that point's values.
     */
    class ControlPointWrapper
    {
    	Rectangle2D.Double controlShape;
    	DensityPoint densityPoint;
    	
    	public ControlPointWrapper(Rectangle2D.Double controlShape, DensityPoint point)
    	{
    		this.controlShape = controlShape;
    		this.densityPoint = point;
    	}
    }
}
