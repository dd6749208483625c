/*
 * Gives the cutter a one-inch margin on all sides and a set of registration marks to print around
 * a cut design. The constructor passes that margin as all eight values to CutterConstraints.
 * getRipables hands out the eight shared mark shapes for rendering. getMarks places them around a
 * bounding box: four corner marks, then evenly spaced pairs along top and bottom and along left
 * and right. The spacing is worked out from a nominal step of 50000.
 */
package onyx.cutters.gcc;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.LinkedList;

import onyx.core.cutfile.CutFile;
import onyx.core.cutter.CutterConstraints;
import onyx.core.process.IRipable;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.UnitConvert;

public class GCCCutterConstraints extends CutterConstraints {

	/**
	 * The margins around the Bounding Box of the GCC cutters(in mm)
	 */
	private static final int margin = UnitConvert.inches2mm(1.0);
	
	
	/**
	 * The four corner marks share the size 2880 by 2880. Each edge mark doubles one of the two
	 * sizes to 5760.
	 */
	private static final GCCRegistrationMark topLeftMark		= new GCCRegistrationMark(GCCRegistrationMark.Type.TOP_LEFT , 2880, 2880);	
	private static final GCCRegistrationMark topRightMark		= new GCCRegistrationMark(GCCRegistrationMark.Type.TOP_RIGHT, 2880, 2880);	
	private static final GCCRegistrationMark bottomLeftMark		= new GCCRegistrationMark(GCCRegistrationMark.Type.BOTTOM_LEFT, 2880, 2880);	
	private static final GCCRegistrationMark bottomRightMark	= new GCCRegistrationMark(GCCRegistrationMark.Type.BOTTOM_RIGHT, 2880, 2880);	
	private static final GCCRegistrationMark topMark			= new GCCRegistrationMark(GCCRegistrationMark.Type.TOP, 5760, 2880);	
	private static final GCCRegistrationMark rightMark			= new GCCRegistrationMark(GCCRegistrationMark.Type.RIGHT, 2880, 5760);	
	private static final GCCRegistrationMark bottomMark			= new GCCRegistrationMark(GCCRegistrationMark.Type.BOTTOM, 5760, 2880);	
	private static final GCCRegistrationMark leftMark			= new GCCRegistrationMark(GCCRegistrationMark.Type.LEFT, 2880, 5760);

	
	public GCCCutterConstraints() {
		super(margin, 
			  margin, 
			  margin, 
			  margin, 
			  margin, 
			  margin, 
			  margin, 
			  margin); 
	}
	/**
	 * Returns a new list each call, but the mark objects are the same static instances every time.
	 */
	public Collection<IRipable> getRipables() {
		LinkedList<IRipable> ripables = new LinkedList<IRipable>();
		ripables.add(topLeftMark);
		ripables.add(topRightMark);
		ripables.add(bottomLeftMark);
		ripables.add(bottomRightMark);
		ripables.add(topMark);
		ripables.add(rightMark);
		ripables.add(leftMark);
		ripables.add(bottomMark);
		return ripables;
	}
	
	

	/**
	 * Marks are added in this order: top-left, top-right, top/bottom pairs, left/right pairs,
	 * bottom-left, bottom-right. cutterForbidden and cutFile are not read.
	 */
	public Collection<CutterMarkToPlace> getMarks(Rectangle cutBoundingBox, Rectangle cutterForbidden, CutFile cutFile){
		
		// The left and top references include the margin, but midXRight and endYBottom are the
		// bare box edges.
		double midXLeft		  = (cutBoundingBox.x - margin);
		double startYTop      = (cutBoundingBox.y - margin);
		int midXRight         = cutBoundingBox.x + cutBoundingBox.width;
		int endYBottom        = cutBoundingBox.y + cutBoundingBox.height;
		ErrorLog.getInstance().logInfo("maxX = " + midXRight + ", maxY = " + endYBottom);
		
		
		// Registration Mark step size/spacing is 50000 by default.
		double markSpacing = 50000;
		// The top-left corner mark sits at margin plus 500 left of and above the box. The
		// top-right mark sits 500 right of the box, with no margin added in x.
		LinkedList<CutterMarkToPlace> marks = new LinkedList<CutterMarkToPlace>();
		
		// Add the marks at the corners of the design:
		marks.add(new CutterMarkToPlace(topLeftMark		, cutBoundingBox.x - margin - 500, cutBoundingBox.y - margin - 500	));
		ErrorLog.getInstance().logInfo("Added TopLeft Mark at " + ((cutBoundingBox.x - margin - 500)) + "," + (cutBoundingBox.y - margin - 500));
		ErrorLog.getInstance().logInfo("Margin = " + margin);
		marks.add(new CutterMarkToPlace(topRightMark	, (cutBoundingBox.x + cutBoundingBox.width + 500), cutBoundingBox.y - margin - 500));
		ErrorLog.getInstance().logInfo("Added TopRight Mark at " + ((cutBoundingBox.x + cutBoundingBox.width + 500)) + "," + (cutBoundingBox.y - margin - 500));
		
		
		
		// How many marks per row
		int numPerRow = (int) ((cutBoundingBox.width + (margin*2))/markSpacing);
		// The step splits the margined width into numPerRow+1 gaps. For example, width 120000 with
		// a margin far below 50000 gives numPerRow 2 and an xStep of about 40000.
		double xStep = (cutBoundingBox.width + (margin*2))/(numPerRow+1);
		
		//top/bottom marks
		for(double ix = (midXLeft + xStep); ix <= midXRight - (xStep / 2); ix += xStep ){
			// Each position is shifted left by another margin. Top marks sit 500 above startYTop,
			// and bottom marks 500 below the bare bottom edge.
			Point top = new Point((int)ix-margin, (int)startYTop - 500);	
			marks.add(new CutterMarkToPlace(topMark, top));
			Point bottom = new Point((int)ix-margin, endYBottom + 500);	
			marks.add(new CutterMarkToPlace( bottomMark, bottom));
		}
		
		// The column count is divided by markSpacing, the same as the row count, so the
		// vertical spacing does not depend on the width.
		int numPerCol = (int) ((cutBoundingBox.height + (margin*2))/markSpacing);
		// For example, height 60000 gives numPerCol 1 and a yStep of 30000+margin, so the loop
		// places one left/right pair at iy = y+30000, drawn at y+30000-margin.
		double yStep = (cutBoundingBox.height + (margin*2))/(numPerCol+1);
		
		//left/right marks
		for(double iy = startYTop + yStep; iy <= endYBottom - yStep / 2; iy += yStep  ){
			// Left marks sit 500 left of the margined edge and right marks 500 right of the bare
			// edge, each shifted up by a margin like the top row.
			Point left = new Point((int) midXLeft-500, (int) iy-margin);
			marks.add(new CutterMarkToPlace(leftMark, left)); 
			Point right = new Point(midXRight + 500, (int) iy-margin);
			marks.add(new CutterMarkToPlace(rightMark, right));
		}
		// The bottom corners use the bare bottom edge plus 500, matching the y used for the bottom
		// edge marks.
		marks.add(new CutterMarkToPlace(bottomLeftMark	, cutBoundingBox.x - margin - 500, cutBoundingBox.y + cutBoundingBox.height + 500	));
		ErrorLog.getInstance().logInfo("Added BottomLeft Mark at " + ((cutBoundingBox.x - margin - 500)) + "," + (cutBoundingBox.y + cutBoundingBox.height + 500));
		marks.add(new CutterMarkToPlace(bottomRightMark	, (cutBoundingBox.x + cutBoundingBox.width + 500), cutBoundingBox.y + cutBoundingBox.height + 500));
		ErrorLog.getInstance().logInfo("Added BottomRight Mark at " + ((cutBoundingBox.x + cutBoundingBox.width + 500)) + "," + (cutBoundingBox.y + cutBoundingBox.height + 500));

		return marks;
	}
}
