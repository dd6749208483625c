/*
 * Draws a percentage chart, 0 to 100 on both axes, with ticked and labelled axes, a dotted grid
 * and the curves supplied by the owning dialog. It also reports the mouse position back to that
 * dialog in the same 0–100 units. paint lays out the plot rectangle from the label sizes on every
 * call and stores it in graphBounds, which setMousePos then uses to map coordinates. Curves are
 * drawn into a cached image the size of the plot area. The dirty flag, raised by updateGraph and
 * by resizing, decides when paint rebuilds that image.
 */
package onyx.mediamanager.controls;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import onyx.framework.localization.LanguageResourceKey;
import onyx.mediamanager.controls.ICCOptionsGraph.GlyphWrapper;
import onyx.mediamanager.utils.SortablePoint;

@SuppressWarnings("serial")
@LanguageResourceKey("mediamanager/controls")
public class LogoICCOptionsGraph extends JPanel implements MouseListener, MouseMotionListener
{
	private LogoICCOptionsDlg dlg;
	private Font font;
	/**
	 * Each inner list is one curve whose point X and Y are percentages from 0 to 100; the list
	 * index picks the curve's colour in calculateCurves.
	 */
	private ArrayList<ArrayList<SortablePoint>> points = new ArrayList<ArrayList<SortablePoint>>();
	/**
	 * Curve layer cached between paints; it is sized to the plot area when built and drawn at the
	 * plot's top-left corner.
	 */
	private BufferedImage image;
	
	/**
	 * Plot area from the last paint; it is empty until the first paint, so earlier mouse events
	 * fall outside it and clear the readout.
	 */
	private Rectangle graphBounds = new Rectangle();
	
	/**
	 * Starts true so the first paint builds the curve image.
	 */
	boolean dirty = true;
	
	static int MARKER = 3;	// length of tick marks on the axes
	static int SPACER = 4;
	
	public LogoICCOptionsGraph(LogoICCOptionsDlg dlg)
	{
		this.dlg = dlg;
		
		setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
		// Create the font we need one smaller than the text label default font
        JLabel label = new JLabel();    // get the defaults
        Font tempFont = label.getFont();
        font = new Font(tempFont.getName(), tempFont.getStyle(), tempFont.getSize() - 1);
		
		addComponentListener(new ComponentAdapter()
		{
			@Override
			public void componentResized(ComponentEvent e)
			{
				dirty = true;
			}
		});

		addMouseMotionListener(this);
		addMouseListener(this);
	}
	
	/**
	 * Keeps the given list itself rather than a copy, and marks the image stale so the repaint
	 * rebuilds it.
	 */
	public void updateGraph(ArrayList<ArrayList<SortablePoint>> points)
	{
		this.points = points;
		dirty = true;
		repaint();
	}
	
	@Override
	public void paint(Graphics g)
	{
		super.paint(g);
		
		Graphics2D g2 = (Graphics2D)g;
        g2.setFont(font);
        FontRenderContext frc = g2.getFontRenderContext();

		int width = getWidth();
		int height = getHeight();

		int left = 0;
		int top = 0;
		int right = width - 1;
		int bottom = height - 1;

    	int	graphWidth;
    	int graphHeight;

		Border b = getBorder();
		if (b != null)
		{
			Insets i = b.getBorderInsets(this);
			if (i != null)
			{
				left = i.left;
				top = i.top;
				right = width - i.right;
				bottom = height - i.bottom;
			}
		}

		// Generate the X axis labels
		int[] xAxisVals = {0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100};
		double maxXLabelHeight = 0;
		ArrayList<GlyphWrapper> xAxisLabels = new ArrayList<GlyphWrapper>();
		for (int i = 0; i < xAxisVals.length; i++)
		{
			String str = Integer.toString(xAxisVals[i]);
			GlyphWrapper gw = new GlyphWrapper(str, font, frc);
			xAxisLabels.add(gw);
			maxXLabelHeight = Math.max(maxXLabelHeight, gw.bounds.getHeight());
		}
		maxXLabelHeight = Math.ceil(maxXLabelHeight);

		// Generate the Y axis labels
		int[] yAxisVals = {0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100};
		double maxYLabelWidth = 0;
		ArrayList<GlyphWrapper> yAxisLabels = new ArrayList<GlyphWrapper>();
		for (int i = 0; i < yAxisVals.length; i++)
		{
			String str = Integer.toString(yAxisVals[i]);
			GlyphWrapper gw = new GlyphWrapper(str, font, frc);
			yAxisLabels.add(gw);
			maxYLabelWidth = Math.max(maxYLabelWidth, gw.bounds.getWidth());
		}
		maxYLabelWidth = Math.ceil(maxYLabelWidth);
		

		// Shrinks the plot so labels centred on edge ticks stay inside. Right loses half the width
		// of the "100" label and top loses half its height. Bottom reserves spacer, tick, a
		// 2-pixel gap and one label height, and left reserves the same around the widest Y label.
		// Example: with labels 10 pixels high, bottom moves up 4+3+2+10 = 19 pixels.
		right = (int)(right - Math.ceil(xAxisLabels.get(xAxisLabels.size()-1).bounds.getWidth()/2));  
		bottom = (int)(bottom - (SPACER + MARKER + 2 + maxXLabelHeight));  
		top = (int)(top + Math.ceil(yAxisLabels.get(yAxisLabels.size()-1).bounds.getHeight()/2));
		left = (int)(left + (SPACER + MARKER + 2 + Math.ceil(maxYLabelWidth)));
    	graphWidth = right - left;
    	graphHeight = bottom - top;
    	graphBounds.setBounds(left, top, graphWidth, graphHeight);

    	if (isEnabled())
    		g2.setColor(Color.black);
    	else
    		g2.setColor(Color.lightGray);
		
		int count = 0;

		g2.drawLine(left, bottom + SPACER, right, bottom + SPACER);
		for (GlyphWrapper gw : xAxisLabels)
		{
			// Ticks fall at each tenth of graphWidth, e.g. "20" at left + graphWidth*2/10. Each
			// label is centred on its tick, with its baseline one label height below the tick.
			int hpos = (int)(left + (graphWidth * count / 10.0));
			g2.drawLine(hpos, bottom + SPACER, hpos, bottom + SPACER + MARKER);
			g2.drawString(gw.str, hpos - (int)(gw.bounds.getWidth() / 2), (int)(bottom + SPACER + MARKER + 2 + maxXLabelHeight));
			count++;
		}
		
		count = 0;

		g2.drawLine(left - SPACER, top, left - SPACER, bottom);
		for (GlyphWrapper gw : yAxisLabels)
		{
			int vpos = (int)(bottom - (graphHeight * count / 10.0));
			g2.drawLine(left - SPACER, vpos, left - SPACER - MARKER, vpos);
			// Right-aligns the label 2 pixels left of the tick and lowers its baseline by half its
			// height so the text sits about centred on the tick.
			g2.drawString(gw.str, (int)(left - SPACER - MARKER - 2 - gw.bounds.getWidth()), (int)(vpos + gw.bounds.getHeight() / 2));
			count++;
		}


    	Rectangle modelBounds = new Rectangle(left, top, right - left, bottom - top);

		// Fill the graph area
		g2.setColor(Color.white);
		g2.fill(modelBounds);

		g2.setColor(new Color(224, 224, 224));
		// Set the stroke for the grid
		g2.setStroke(new BasicStroke(1.0f,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL,1f,new float[] {2.0f, 2.0f},0));


		// Draw the horizontal grid lines
		for (double vpos = 0; vpos < 1.0; vpos += 0.1) {
			g2.drawLine(left, top + (int)(vpos * (bottom - top + 1)),
					right, top + (int)(vpos * (bottom - top + 1)));
		}

		// Draw the vertical grid lines
		for (double hpos = 0; hpos < 1.0; hpos += 0.1) {
			g2.drawLine(left + (int)(hpos * (right - left + 1)), top,
					left + (int)(hpos * (right - left + 1)), bottom);
		}
		
		if (isEnabled())
    		g2.setColor(Color.black);
    	else
    		g2.setColor(Color.lightGray);
		
		// Rebuilt only when stale; otherwise the image from an earlier paint is reused.
		if (dirty)
		{
			calculateCurves(graphWidth, graphHeight);
		}
		
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		// Curves are blended at 80% opacity over the grid; they were already antialiased inside
		// the image, so antialiasing is off for the blit.
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f));
		g2.drawImage(image, left, top, null);
		
		// now just outline the graph
		g2.setStroke(new BasicStroke(1.0f));
		g2.drawRect(left, top, right - left, bottom - top);
	}
	
	/**
	 * Starts with a new transparent image of the plot size, so both dimensions must be positive
	 * for BufferedImage to accept them. With no curves it returns before clearing dirty, so the
	 * empty image is rebuilt on each paint until points arrive.
	 */
	private void calculateCurves(int width, int height)
	{
		image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		
		if (points.size() == 0)
			return;
		
		Graphics2D g2 = (Graphics2D)image.getGraphics();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setStroke(new BasicStroke(1.5f));
		
		Color yellow = new Color(220, 220, 0);
		int	count = 0;
		for (int i = 0; i < points.size(); i++)
		{
			ArrayList<SortablePoint> curve = points.get(i);
			
			GeneralPath path = new GeneralPath();
			// Every curve starts at the bottom-left corner, data point (0, 0), before its first
			// listed point.
			path.moveTo(0, height);
			for (Point2D.Double p : curve)
			{
				double hpos = width * p.getX() / 100;
				// Y is flipped because image rows grow downward: in a 200x100 image, point (50,
				// 25) maps to (100, 75).
				double vpos = height - height * p.getY() / 100;
				path.lineTo(hpos, vpos);
			}
			
			// Curves 0 to 3 get black, cyan, magenta and a darkened yellow; any later curve keeps
			// the colour last set.
			if (i == 0)
				g2.setColor(Color.black);
			else
			if (i == 1)
				g2.setColor(Color.cyan);
			else
			if (i == 2)
				g2.setColor(Color.magenta);
			else
				if (i == 3)
					g2.setColor(yellow);

			g2.draw(path);
			count++;
		}
		
		dirty = false;
	}
	
	@Override
	public Dimension getPreferredSize()
	{
		return new Dimension(275, 275);
	}
	
	private void setMousePos(MouseEvent e)
	{
		if (graphBounds.contains(e.getPoint()))
		{
			// Example: plot at x=40, width 200, y=10, height 200, with the mouse at (140, 60).
			// Input is round(100*100/200) = 50 and output is round(100*(1-50/200)) = 75.
			long inputVal = Math.round((double)(100 * (e.getX() - graphBounds.x)) / graphBounds.width);
			long outputVal = Math.round(100.0 * (1-((double)(e.getY() - graphBounds.y) / (double)graphBounds.height)));

			dlg.setMousePos(inputVal, outputVal);
		}
		else
		{
			dlg.clearMousePos();
		}
	}
	
	@Override
	public void mouseDragged(MouseEvent e) {}

	@Override
	public void mouseMoved(MouseEvent e)
	{
		setMousePos(e);
	}

	@Override
	public void mouseClicked(MouseEvent e) {}

	@Override
	public void mouseEntered(MouseEvent e)
	{
		setMousePos(e);
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
		setMousePos(e);
	}

	@Override
	public void mousePressed(MouseEvent e) {}

	@Override
	public void mouseReleased(MouseEvent e) {}
}
