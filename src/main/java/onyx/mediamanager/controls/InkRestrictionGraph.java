package onyx.mediamanager.controls;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.framework.controls.layout.SpringUtilities;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.LookAndFeelManager;
import onyx.framework.utils.ImageUtil;
import onyx.printer.InkRestriction;
import onyx.printer.Transition;

@LanguageResourceKey("mediamanager/controls")
public class InkRestrictionGraph extends JPanel {

	/**
	 * Restriction values are treated as 0-255. The channel widths along x are proportional to each
	 * value's share of the total.
	 */
	private Vector<InkRestriction> inkRestrictionList;
	private Vector<Transition> transitionList;
	private Color fillColor;
	private int fontSize;

	// Height of the halftone image
	private int halftoneHeight = 60;
	
    //Padding that keeps the gridded area away from the labels
    private final int outerGridPad = 5;
    //Defines the bowing factor for the line segments
    private final int bowFactor = 7;
	
	private Vector<GeneralPath> paths;
	
    //The rect where the curve are drawn.
    Rectangle gridRect;	
	
    //The rect where the halftone element is drawn.
    private Rectangle halftoneRect;
    private BufferedImage halftoneImage;
    
    //Display the little halftoning demo on the module
    private boolean displayHalftoneImage = false;
    
    //Index of the ink restriction under the mouse, -1 if none
    int mouseLoc = -1;
    
    //Hang on to a reference point
    private HashMap<InkRestriction, Point> points = new HashMap<InkRestriction, Point>();
	
	//Hold a reference to the axis labels so we don't create them more than once
    private String yAxisLabel;
	private String xAxisLabel;
	
	//Tracks whether the paths need to be recalculated
	boolean dirty = true;
	
	/**
	 * The lists are kept by reference, so edits to them only show after setData() or a resize
	 * marks the paths dirty.
	 */
	public InkRestrictionGraph(Vector<InkRestriction> inkRestrictionList,
			Vector<Transition> transitionList, Color fillColor) {
		super();
		
		this.inkRestrictionList = inkRestrictionList;
		this.transitionList = transitionList;
		this.fillColor = fillColor;
				
		fontSize = this.getFont().getSize();
		
		paths = new Vector<GeneralPath>();
		gridRect = new Rectangle();
		halftoneRect = new Rectangle();
		
		xAxisLabel = ResourceProvider.Factory.getInstance().getString(getClass(), "x_axis_label");
		yAxisLabel = ResourceProvider.Factory.getInstance().getString(getClass(), "y_axis_label");
		
		this.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				dirty=true;
				repaint();					
				}});		
		
		this.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e){
				for (Map.Entry<InkRestriction,Point> entry :points.entrySet()){
					// Hit test compares only x, within 5 pixels of each stored peak point.
					if ((e.getX()-entry.getValue().getX()<5) && (e.getX()-entry.getValue().getX()>-5)){
						mouseLoc = InkRestrictionGraph.this.inkRestrictionList.indexOf(entry.getKey());
						repaint();
						break;
					}
					// This reset runs for every entry that misses, before the next entry is
					// checked, so the break above is what keeps a hit.
					mouseLoc = -1;
					repaint();
				}
			}
		});
		
		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseExited(MouseEvent e){
				mouseLoc = -1;
				repaint();
			}
		});
		
		setBackground(Color.white);
	}
	
	/**
	 * Keeps the module fresh by performing a full recalculation
	 * @param inkRestrictionList
	 * @param transitionList
	 */
	public void setData(Vector<InkRestriction> inkRestrictionList, Vector<Transition> transitionList){
		this.inkRestrictionList = inkRestrictionList;
		this.transitionList = transitionList;
		dirty = true;
		repaint();
	}
	
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		
		Graphics2D g2 = (Graphics2D)g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		//Set the default color
		g2.setColor(Color.black);
		
		FontMetrics fm = g2.getFontMetrics();
		int descent = fm.getDescent();
		
		int width = getWidth();
		int height = getHeight();

		int xMin = 0, yMin = 0;
		int xMax = width;
		int yMax = height;

		Border border = getBorder();
		
		if (border != null) {
			Insets insets = border.getBorderInsets(this);
			if (insets != null) {
				xMin = insets.left;
				yMin = insets.top;
				xMax = width - insets.right;
				yMax = height - insets.bottom;
			}
		}

		//Set up the gridRect
		String minY = "0%";
		String maxY = "100%";
		String minX = "0%";
		String maxX = "100%";
		
		Rectangle2D bMinY = g2.getFontMetrics().getStringBounds(minY,g2);
		Rectangle2D bMaxY = g2.getFontMetrics().getStringBounds(maxY, g2);
		
		Rectangle2D bMinX = g2.getFontMetrics().getStringBounds(minX, g2);
		Rectangle2D bMaxX = g2.getFontMetrics().getStringBounds(maxX, g2);
		
		Rectangle2D bAxisX = g2.getFontMetrics().getStringBounds(xAxisLabel, g2);
		Rectangle2D bAxisY = g2.getFontMetrics().getStringBounds(yAxisLabel, g2);
		
		//Bottom of the drawing area, the halftone image is placed against it
		int bottom = yMax;
		
		//Left and bottom edges of the grid, leaving room for the labels
		int gridLeft = (int)(xMin + (Math.max(bMinY.getWidth(), bMaxY.getWidth())+outerGridPad));
		int gridBottom = (int)(yMax - (Math.max(bMinX.getHeight(), bMaxX.getHeight())+outerGridPad));
		
		// With the halftone strip shown, the grid shrinks by the strip's height plus one pad.
		if (displayHalftoneImage) gridBottom -= halftoneHeight+outerGridPad;
				
		//Construct the gridRect and the halftoneRect
		gridRect = new Rectangle(gridLeft, yMin, xMax - gridLeft, gridBottom - yMin);
		
		halftoneRect = new Rectangle(gridLeft, bottom - halftoneHeight - outerGridPad,
				xMax - gridLeft, halftoneHeight);
		
		g2.setColor(Color.BLACK);
		g2.drawRect(gridRect.x, gridRect.y, gridRect.width-1, gridRect.height-1);
		g2.drawString(minY, (int)(gridLeft - bMinY.getWidth()) - outerGridPad,
				gridBottom - (int)bMinY.getHeight() + fontSize + descent);
		g2.drawString(maxY, (int)(gridLeft - bMaxY.getWidth()) - outerGridPad,
				yMin + (int)bMaxY.getHeight() - descent);				
		g2.drawString(minX, gridLeft, 
				gridBottom + (int)bMinX.getHeight() + descent - outerGridPad);
		g2.drawString(maxX, (int)(xMax - bMaxX.getWidth()), 
				gridBottom + (int)bMinX.getHeight() + descent - outerGridPad);
		
		//Center the x axis label between the min and max labels
		double labelLeft = gridLeft + bMinX.getWidth();
		double labelRight = xMax - bMaxX.getWidth();
		g2.drawString(xAxisLabel, (int)(labelLeft + (labelRight - labelLeft - bAxisX.getWidth())/2.0), 
				gridBottom + (int)bMinX.getHeight() + descent - outerGridPad);
		
		
		// Rotate the whole coordinate system to draw the Y label
		AffineTransform transform = g2.getTransform();
		//Rotate around the origin
		g2.rotate(-Math.toRadians(90));		
		double x;
	    // After the -90 degree rotation, drawing x equals minus screen y, so the value is negated
	    // to center the label on the grid's height.
	    x = -(gridBottom-((gridBottom-yMin-bAxisY.getWidth())/2));
		g2.drawString(yAxisLabel, (int)x, gridLeft - outerGridPad);
		
		//Unrotate (roll back to the old coord system)
		g2.setTransform(transform);
		
		//Correct the drawing rect to draw in the region with the grid
		xMin = gridRect.x + 1;
		yMin = gridRect.y + 1;
		xMax = gridRect.x + gridRect.width - 2;
		yMax = gridRect.y + gridRect.height - 2;
				
		//Recalculate the shape paths
		if (dirty){
			calculateCurves(xMin, yMin, xMax, yMax);
			
			//Build the halftone demo image
			if (displayHalftoneImage) calculateHalftoneData();
		}
		
		//Get the old clip and replace it with the ink region
		Shape t = g2.getClip();
		// The clip keeps the fills and bowed curves inside the grid; the right-hand leg of each
		// shape extends past it.
		Rectangle2D.Double test = new Rectangle2D.Double(xMin, yMin, xMax-xMin+1, yMax-yMin+1);
		if (t instanceof Rectangle2D){
			g2.setClip(((Rectangle2D)t).createIntersection(test));
		} else {
			g2.setClip(xMin, yMin, xMax-xMin+1, yMax-yMin+1);
		}
		
		//Draw the paths
		// The gradient colors, alpha must be 0 to 255
		Color cNew = new Color(fillColor.getRed(),
				fillColor.getGreen(), fillColor.getBlue(), 5);
		Color cOld = new Color(fillColor.getRed(),
				fillColor.getGreen(), fillColor.getBlue(), 100);

		GradientPaint gp = new GradientPaint(xMin, 0, cNew, xMax, 0,
				cOld);					
		
		g2.setPaint(gp);
		
		//Just attach all the pieces together
		GeneralPath fullPath = new GeneralPath();
		
		for (GeneralPath temp : paths){
			fullPath.append(temp, true);
		}
		
		g2.fill(fullPath);
		g2.setColor(Color.BLACK);
		g2.draw(fullPath);
		
		// Restore the clip
		g2.setClip(t);
		
		//Draw in the halftone
		if (halftoneImage != null && displayHalftoneImage){
			g2.drawImage(halftoneImage, halftoneRect.x, halftoneRect.y,
					(int)halftoneRect.getWidth(), (int)halftoneRect.getHeight(), Color.WHITE, null);
			
			g2.setColor(Color.BLACK);
			g2.drawRect(halftoneRect.x, halftoneRect.y, halftoneRect.width-1, 
					halftoneRect.height-1);
		}
		
		//Restore the clip
		g2.setClip(t);
		
		//Draw a gray rect shading the entire module
		if (!isEnabled()){
			g2.setColor(new Color(196, 196, 196, 128));
			g2.fillRect(0, 0, width, height);
		}
	}
	
	/**
	 * Does the eigen work, to calculate bezier curves
	 */
	private void calculateCurves(int xMin, int yMin, int xMax, int yMax){		
		paths.clear();//Clear out the old
		points.clear();
		
		//Get the total ink
		int totalInk = 0;
		if (inkRestrictionList != null && inkRestrictionList.size()>0){
			for (InkRestriction ir : inkRestrictionList){
				// A total of zero (for example every restriction is 0) makes the width division
				// below yield NaN or infinity.
				totalInk += ir.getRestriction();
			}
		}
		
		//Need a place to track where in the rect we are drawing
		double travel = xMin;
		
		if (inkRestrictionList != null){
			for (InkRestriction ir : inkRestrictionList){				
				//Shape
				// 1                      5
			    //   2               4
			    //       3          
				// 
				// Take the % restriction for this inkRestriction
				int restriction = ir.getRestriction();
				
				//Get the index
				int index = inkRestrictionList.indexOf(ir);
				
				
				////////////////////////////////////////////////////////////////////////////////
				//The vertices, Note: Y is inverted!!!                                        //
				////////////////////////////////////////////////////////////////////////////////
				Point p1 = new Point(0, 0);   //Leg on the left side (low ink)                //
				// Worked example with 200, 255 and 120: the total is 575, so the first peak sits
				// 200/575 of the width in. Height is restriction/255 of the grid, so 255 reaches
				// the top.
				Point p2 = new Point((int)((double)restriction/totalInk*(xMax-xMin)), //Right of the graph //
						(int)((restriction/255.0)*(yMax-yMin+1)));         //Top of the graph  //
				// The right leg is twice the peak's offset from the channel's start, so the shape
				// is a symmetric triangle before the last channel's peak is moved.
				Point p3 = new Point((int)(2*p2.getX()), 0);//Leg on the right (off the graph) //
				
				//Do the translations here
				p1.x += travel;
				p2.x += travel;
				p3.x += travel;
				
				// Flip to screen coordinates, so that 0 maps to the grid's bottom edge at yMax+1.
				p1.y = -p1.y+yMax+1;
				p2.y = -p2.y+yMax+1;
				p3.y = -p3.y+yMax+1;				
				
				//Store p2
				points.put(ir, p2);
				
				//Append the travel on x
				travel = p2.x;
				
				//Reset the position of p2
				if (index == inkRestrictionList.size()-1)
					 p2.x = xMax+1;
				
				//Define the path for the current curve                                         //
				GeneralPath genPath = new GeneralPath();
				
				//Move p1
				genPath.moveTo(p1.x, p1.y);
				
				////////////////////////////////////////////////////////////////////////////////////
				//Figure out where to draw control pts for the halftone
				////////////////////////////////////////////////////////////////////////////////////
				
				//First look for transitions for this channel
				int leadTransition = 0;
				// If a channel has several transitions, the last matching one wins; this match is
				// case-sensitive.
				if (transitionList != null && transitionList.size()>0){
					for (Transition t : transitionList){
						if (t.getChannel().equals(ir.getChannel())){
							leadTransition = t.getTransition();
						}
					}
				}
				
				if (leadTransition != 0){
					//Generate the point, 
					//  'LEADADJ' is the max amount to adjust the curve
					//  'BOWFACTOR' is the adjustment you can make to taste
					//  'LEADTRANS' is the halftone transition (0 - 255)
					//  'RESTRICT' is the ink channel restriction (0 - 255)
					int shift = (int) (10*
							(leadTransition/255.0)*
							bowFactor*((ir.getRestriction())/255.0));
					Point c1 = new Point(p1.x+shift, p1.y);
					genPath.append(new QuadCurve2D.Double(p1.x, p1.y, c1.x, c1.y, p2.x, p2.y),
							true);
				} else {
					//If there is no transition, then just draw a line
					genPath.lineTo(p2.x, p2.y);
				}
				
				//Look for transitions for the next channel
				int lagTransition = 0;
				if (transitionList != null && transitionList.size()>0){
					if (index+1<inkRestrictionList.size()){
						InkRestriction temp = inkRestrictionList.get(index+1);
						for (Transition t : transitionList){
							// Unlike the lead lookup above, the next channel is matched ignoring
							// case.
							if (t.getChannel().equalsIgnoreCase(temp.getChannel())){
								lagTransition = t.getTransition();
							}
						}
					}
				}
				
				if (lagTransition != 0) {
					//Generate the point, 
					//  'LAGADJ' is the max amount to adjust the curve
					//  'BOWFACTOR' is the adjustment you can make to taste
					//  'LAGTRANS' is the halftone transition (0 - 255)
					//  'RESTRICT' is the ink channel restriction (0 - 255)
					int shift2 = (int) (10*
							(lagTransition/255.0)*
							bowFactor*((ir.getRestriction())/255.0));
					Point c2 = new Point(p2.x+shift2, p2.y);
					genPath.append(new QuadCurve2D.Double(p2.x, p2.y, c2.x, c2.y, p3.x, p3.y),
							true);
				} 
				
				//Always draw the leg on the right
				//Draw the right leg
				genPath.lineTo(p3.x, p3.y);
				genPath.lineTo(p1.x, p1.y);
				genPath.closePath();
				// A copy is stored because genPath is reset right after.
				paths.add(new GeneralPath(genPath));
				genPath.reset();		
			}			
		}
		//The paths are up to date
		dirty = false;
	}
	
	private void calculateHalftoneData(){
		// The image is built once and never rebuilt, so later size changes stretch the first
		// image.
		if (halftoneImage != null) return;
		
		//Create an image to store the pixel info
		halftoneImage = ImageUtil.createOnscreenImage((int)halftoneRect.getWidth(), 
				(int)halftoneRect.getHeight(), 1);
		
		for (int x=0; x<halftoneRect.getWidth(); x++){
			for (int y=0; y<halftoneRect.getHeight(); y++){
				// Each pixel is filled with probability x/width, giving a left-to-right ramp that
				// differs from run to run.
				if ((Math.random())<(x/halftoneRect.getWidth())){
					halftoneImage.setRGB(x, y, 
							fillColor.getRGB());					
				} else {
					halftoneImage.setRGB(x, y, Color.WHITE.getRGB());					
				}
			}
		}
	}
			
	@Override
	public Dimension getPreferredSize(){
		Dimension d = new Dimension(400, 180);
		
		if (displayHalftoneImage) d.height += halftoneHeight;
		
		return d;		
	}
	
	//TESTBED
	public static void main(String args[]){
		LookAndFeelManager.setCrossPlatformLookAndFeel();
				
		JFrame frame = new JFrame ();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setLocationRelativeTo(null);
		
		final JPanel panel = new JPanel(new StackedBorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		final Vector<InkRestriction> restrictions = new Vector<InkRestriction>();		
		restrictions.add(new InkRestriction("lc", 200));
		restrictions.add(new InkRestriction("C1", 255));
		restrictions.add(new InkRestriction("C2", 120));
		
		final Vector<Transition> transitions = new Vector<Transition>();
		transitions.add(new Transition("C1", 5));
		transitions.add(new Transition("C2", 5));
		
		final InkRestrictionGraph graph = new InkRestrictionGraph(restrictions, transitions, Color.CYAN);
		panel.add(graph);
		
		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.Y_AXIS));
		
		JLabel transitionLabel = new JLabel("Transition Control");
		transitionLabel.setAlignmentX(JLabel.CENTER_ALIGNMENT);
		
		bottomPanel.add(transitionLabel);
		
		JPanel adjusterPanel = new JPanel();
		adjusterPanel.setLayout(new BoxLayout(adjusterPanel, BoxLayout.X_AXIS));
		
		final JSpinner v1 = new JSpinner(new SpinnerNumberModel(5, 0, 10, 1));
		v1.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				transitions.set(0, new Transition("C1", (Integer) v1.getValue()));
				graph.setData(restrictions, transitions);
			}
		});
		
		final JSpinner v2 = new JSpinner(new SpinnerNumberModel(5, 0, 10, 1));
		v2.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				transitions.set(1, new Transition("C2", (Integer) v2.getValue()));
				graph.setData(restrictions, transitions);
			}
		});
		
		JPanel spinnerPanel = new JPanel(new SpringLayout());
		
		spinnerPanel.add(new JLabel("C1:"));
		spinnerPanel.add(v1);
		spinnerPanel.add(new JLabel("C2:"));
		spinnerPanel.add(v2);
		
		SpringUtilities.makeCompactGrid(spinnerPanel, 2, 2, 
		        0, 0,
		        10, 5);
		
		adjusterPanel.add(Box.createHorizontalGlue());
		adjusterPanel.add(spinnerPanel);
		adjusterPanel.add(Box.createHorizontalGlue());
		
		bottomPanel.add(adjusterPanel);		
		
		
		panel.add(bottomPanel, "South");
		
		frame.setContentPane (panel);
        frame.pack();
        frame.setVisible(true);
	}
	
}
