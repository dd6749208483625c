package onyx.core.cutfile.viewer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.JPanel;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutPath;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutfile.CutShape;
import onyx.framework.utils.Resolution;

/**
 * The CutFileDisplayPanel class is responsible for rendering a vector graphics cut
 * file, scaled to a specific resolution, and zoomed to a specific level.  It has the
 * ability to render in different colors.
 */

public class CutFileDisplayPanel extends JPanel implements MouseListener, MouseMotionListener
{
	private CutFile cutFile;
	private CutLayer activeCutLayer;
	private Rectangle cropRegion;
	private double zoom;
	
	private Color normalColor;
	private Color croppedColor;
	private Color dragRectColor;
	private Color currShapeColor; // for the active layer
	private Color regMarkColor;
	private boolean isDragging;
	private Point dragStart = null;
	private Point dragStop = null;
	
	private boolean showCroppedFile;
	private boolean showOriginalFile;
	
	private int currPathToShow = -1; // used for iterator.  -1 if not set.
	private int totalPaths = -1; // used for iterator
	private AffineTransform transform;
	
	/**
	 * This constructor sets up the display panel.  Initially, there is no
	 * cut file loaded, no cropped area shown, and the zoom level is 1.0.
	 */
	public CutFileDisplayPanel()
	{
		super();
		this.setBackground(Color.WHITE);
		this.addMouseListener(this);
		this.addMouseMotionListener(this);
		cutFile = null;
		cropRegion = null;
		normalColor = Color.GRAY;
		croppedColor = Color.BLUE;
		dragRectColor = Color.RED;
		currShapeColor = Color.GREEN;
		regMarkColor = Color.DARK_GRAY;
		zoom = 1.0;
		currPathToShow = -1;
		transform = new AffineTransform();
		
		// by default, both the original and the cropped file are shown
		showCroppedFile = true;
		showOriginalFile = true;
		
		isDragging = false;
		dragStart = null;
		dragStop = null;
	}
	
	/**
	 * Sets the reference cut file, which is viewed in the panel.
	 * @param cutFile the reference to the reference cut file
	 */
	public void setCutFile(CutFile cutFile)
	{
		this.cutFile = cutFile;
		if(this.cutFile != null)
			totalPaths = this.cutFile.getShapes().size();
		setSize(getPreferredSize());
		validate();
		repaint();
	}
	
	/**
	 * Gets the reference to the reference cut file, which is viewed in the
	 * panel. 
	 * @return a reference to the reference cut file
	 */
	public CutFile getCutFile()
	{
		return this.cutFile;
	}
	
	/**
	 * Sets the region that will be used to show a cropped version of the
	 * displayed cut file.
	 * @param cropRegion the rectangular region used to view a cropped version
	 * of a cut file.
	 */
	public void setCropRegion(Rectangle cropRegion)
	{
		this.cropRegion = cropRegion;
		repaint();
	}
	
	/**
	 * Sets the zoom factor used to render the displayed cut file.
	 * @param zoom the zoom factor
	 */
	public void setZoom(double zoom)
	{
		this.zoom = zoom;
		setSize(getPreferredSize());
		validate();
		repaint();
	}
	
	/**
	 * Gets the current zoom factor.
	 * @return the zoom factor
	 */
	public double getZoom()
	{
		return zoom;
	}
	
	/**
	 * Sets the transform to be applied to the cut file when it is displayed,
	 * such as a rotation of the cut file.
	 * @param transform the transform to apply
	 */
	public void setTransform(AffineTransform transform)
	{
		this.transform = transform;
		validate();
		repaint();
	}
	
	/**
	 * Advances the index of the path to show, wrapping around to the first
	 * path after the last one, and repaints the panel.
	 */
	public void showNextPath()
	{
		if (currPathToShow == -1)
			currPathToShow = 0;
		else if ((currPathToShow+1) >= totalPaths)
			currPathToShow = 0;
		else
			currPathToShow++;

		repaint();
	}
	
	/**
	 * Sets the active layer of the cut file.
	 * The active layer is the layer that is highlighted when the cut file is
	 * rendered.
	 * @param activeCutLayer the active layer of the cut file.
	 */
	public void setActiveLayer(CutLayer activeCutLayer)
	{
		this.activeCutLayer = activeCutLayer;
		repaint();
	}
	
	/**
	 * If true, sets the flag to show the cropped area of the cut file.
	 * @param show if true, the cropped area of the cut file is shown.
	 */
	public void showCroppedFile(boolean show)
	{
		this.showCroppedFile = show;
		repaint();
	}
	
	/**
	 * If true, sets the flag to show the original instance of the cut file.
	 * @param show if true, the original cut file is shown.
	 */
	public void showOriginalFile(boolean show)
	{
		showOriginalFile = show;
		repaint();
	}

	/**
	 * Gets the preferred size of the cut file viewer panel.  The size is
	 * based on the bounding box of the cut file, the resolution of the
	 * screen and the current zoom.
	 * @see JPanel#getPreferredSize()
	 */
	public Dimension getPreferredSize()
	{
		if (cutFile == null)
			return super.getPreferredSize();
			
		Resolution res = Resolution.getScreenResolution();
		
		Resolution scaledRes = res.getScaledInstance(zoom, zoom);
		
		Rectangle bb = cutFile.calculateBoundingBox(true);

		// The size reaches from the origin to the far corner of the bounding box, so content at
		// positive offsets is not cut off. The extra 10 pixels leave a margin past the last shape.
		return new Dimension(scaledRes.mm2PixelsX(bb.x + bb.width) + 10,
				             scaledRes.mm2PixelsY(bb.y + bb.height) + 10);
	}
	
	/**
	 * Upon double-clicking, the cut file view is zoomed in or out, depending on
	 * the modifiers of the click.  A single click clears the crop region.
	 * @see MouseListener#mouseClicked(MouseEvent)
	 */
	public void mouseClicked(MouseEvent e)
	{
		if(e.getClickCount() > 1)
		{
			// zoom in
			if(e.getModifiersEx() == (e.getModifiersEx() & 0x80))
			{
				setZoom(zoom + 0.25);
			}
			// zoom out
			else if(e.getModifiersEx() == (e.getModifiersEx() & 0x40))
			{
				// Zooming out never goes below 0.1, which keeps the scale positive and the
				// preferred size finite.
				setZoom(Math.max(0.1, zoom - 0.25));
			}
		}
		else
		{
			setCropRegion(null);
			isDragging = false;
			dragStart = null;
			dragStop = null;
		}
	}
	
	/**
	 * @see MouseListener#mousePressed(MouseEvent)
	 */
	public void mousePressed(MouseEvent e)
	{
		// we only start dragging if we're currently not dragging
		if(!isDragging)
		{
			dragStart = e.getPoint();
		}
	}
	/**
	 * @see MouseListener#mouseReleased(MouseEvent)
	 */
	public void mouseReleased(MouseEvent e)
	{
		if(isDragging)
		{
			Resolution res = Resolution.getScreenResolution();
			Resolution scaledRes = res.getScaledInstance(zoom, zoom);
				
			// transforms the region, in pixels, to a region in mm based on current zoom and
			// resolution of the display
			int x = Math.min(dragStart.x, dragStop.x);
			int y = Math.min(dragStart.y, dragStop.y);
			int width = Math.abs(dragStart.x - dragStop.x);
			int height = Math.abs(dragStart.y - dragStop.y);
			
			Rectangle transformedRegion = new Rectangle(scaledRes.pixels2mmX(x),
					                                    scaledRes.pixels2mmY(y),
					                                    scaledRes.pixels2mmX(width),
					                                    scaledRes.pixels2mmY(height));
			
			// takes into consideration the current transform.
			if(!transform.isIdentity())
			{
				try
				{
					// Drag pixels are in display space, so they are mapped back through the
					// inverse transform into file space. Only the axis-aligned bounds are kept,
					// which for a rotation by a multiple of 90 degrees is exact.
					transformedRegion = transform.createInverse().createTransformedShape(transformedRegion).getBounds();
				}
				catch(NoninvertibleTransformException ntre) {}
			}
			setCropRegion(transformedRegion);
			isDragging = false;
			dragStart = null;
			dragStop = null;
			repaint();
		}
	}
	/**
	 * @see MouseListener#mouseEntered(MouseEvent)
	 */
	public void mouseEntered(MouseEvent e)
	{

	}
	/**
	 * @see MouseListener#mouseExited(MouseEvent)
	 */
	public void mouseExited(MouseEvent e)
	{

	}

	/**
	 * @see MouseMotionListener#mouseDragged(MouseEvent)
	 */
	public void mouseDragged(MouseEvent e)
	{
		if(!isDragging)
			isDragging = true;
		
		dragStop = e.getPoint();
		repaint();
	}
	
	/**
	 * @see MouseMotionListener#mouseMoved(MouseEvent)
	 */
	public void mouseMoved(MouseEvent e)
	{

	}
	
	public void paint(Graphics g)
	{
		super.paint(g);
	
		if(cutFile == null)
			return;
		Graphics2D g2d = (Graphics2D) g;
		Color oldColor = g2d.getColor();
		AffineTransform oldTransform = g2d.getTransform();
		
		// we currently dragging the mouse, so we should draw the 
		// current region the mouse is over.
		if(dragStart != null && dragStop != null)
		{
			// draw where the mouse is dragging
			g2d.setColor(dragRectColor);
			g2d.drawRect(Math.min(dragStart.x, dragStop.x),
					     Math.min(dragStart.y, dragStop.y),
					     Math.abs(dragStart.x - dragStop.x),
					     Math.abs(dragStart.y - dragStop.y));
			
		}
				
		AffineTransform tempTransform = new AffineTransform(oldTransform);
		Resolution res = Resolution.getScreenResolution();
		
		// The drawing space is in hundredths of a millimetre: 2540 such units make one inch, so a
		// screen resolution in dots per inch divided by 2540 gives pixels per unit. At 96 dpi and
		// zoom 1.0 that is about 0.0378 pixels per unit.
		tempTransform.scale( res.getResX() / 2540.0 * zoom, 
				             res.getResY() / 2540.0 * zoom);
		
		// takes into consideration the image transform from any rotating, etc.
		tempTransform.concatenate(transform);
		
		g2d.setTransform(tempTransform);
		
		// draw registration marks
		Collection regMarks = cutFile.getRegistrationMarks();
		g2d.setColor(regMarkColor);
		for(Iterator i = regMarks.iterator(); i.hasNext();)
		{
			CutRegMark regMark = (CutRegMark)i.next();
			// The oval is 500 units wide and is offset by half that width, so it is centred on the
			// mark; at the scale above this is a disc of 5 mm.
			g2d.fillOval(regMark.x - 250, regMark.y - 250, 500, 500);
		}
		
		g2d.setColor(normalColor);
		
		{
			Map drawingMap = new HashMap();
			// by layer, turn the (path) shapes into actual shapes; compare the shape against
			// getClipBounds for the graphics object.  Then add that shape.
			if(showOriginalFile)
			{
				for(Iterator layerIter = cutFile.getLayers().iterator(); layerIter.hasNext();)
				{
					CutLayer oneLayer = (CutLayer)layerIter.next();
					
					Collection cutPaths = new LinkedList();
					Collection cutPathsToPaint = new LinkedList();
					for(Iterator pathsIter = oneLayer.getPaths().iterator(); pathsIter.hasNext();)
					{
						CutPath path = (CutPath)pathsIter.next();
						
						cutPaths.add(new CutShape(path.createShape(), path, oneLayer));
					}
					
					// if the drawing is unclippable, then just add the path, don't check
					// to see what is the intersection of the clip bounds
					if(g.getClipBounds() == null)
					{
						cutPathsToPaint.addAll(cutPaths);
					}
					else
					{
						// otherwise, test against the clip bounds 
						for(Iterator pathsIter = cutPaths.iterator(); pathsIter.hasNext();)
						{
							CutShape oneCutShape = (CutShape)pathsIter.next();
							// The clip is read here in the scaled, transformed space that is set
							// above. Shapes outside the area being repainted are skipped.
							if(oneCutShape.getShape().intersects(g.getClipBounds()))
							{
								cutPathsToPaint.add(oneCutShape);
							}
						}
					}
			
					drawingMap.put(oneLayer, cutPathsToPaint);	
				}

				// show each of the layers
				for(Iterator pathsCollectionIter = drawingMap.entrySet().iterator(); pathsCollectionIter.hasNext();)
				{
					Map.Entry mapEntry = (Map.Entry)pathsCollectionIter.next();
					CutLayer cutLayerToDraw = (CutLayer)mapEntry.getKey();

					// we are currently drawing the active layer, which is this object's
					// field activeCutLayer.
					if(cutLayerToDraw.equals(activeCutLayer))
						g2d.setColor(currShapeColor);
					else
						g2d.setColor(normalColor);

					Collection cutPathsToDraw = (Collection)mapEntry.getValue();
					for(Iterator pathsIter = cutPathsToDraw.iterator(); pathsIter.hasNext();)
					{
						CutShape oneCutShape = (CutShape)pathsIter.next();
						g2d.draw(oneCutShape.getShape());
					}
					
				}
			}
			if(showCroppedFile && cropRegion != null)
			{

				g2d.setColor(croppedColor);
		
				// The crop is computed again on every repaint. Its shapes come back relative to
				// the crop corner, so they are moved back by the region's x and y to line up with
				// the original drawing.
				CutFile smallerCut = cutFile.cropToBox(cropRegion);
				
				AffineTransform translate = AffineTransform.getTranslateInstance(cropRegion.x, cropRegion.y);
				
				for(Iterator globalShapesIter = smallerCut.getShapes().iterator(); globalShapesIter.hasNext();)
				{
					CutShape cutShape = (CutShape)globalShapesIter.next();
					g2d.draw(translate.createTransformedShape(cutShape.getShape()));
				}
			}
		}
		
		// The caller's colour and transform are restored so that later painting by Swing on the
		// same Graphics is not scaled or tinted.
		g2d.setColor(oldColor); 
		g2d.setTransform(oldTransform);
	}
	
	/**
	 * Set the viewer to its default state, as stated in the constructor.
	 */
	public void reset()
	{
		zoom = 1.0;
		cropRegion = null;
		currPathToShow = -1;
		validate();
		repaint();
	}
	
}
