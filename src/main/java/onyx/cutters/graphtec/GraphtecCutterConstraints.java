package onyx.cutters.graphtec;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.LinkedList;

import onyx.core.cutfile.CutFile;
import onyx.core.cutter.CutterConstraints;
import onyx.core.process.IRipable;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.UnitConvert;

/**
 * Defines the constraints of the Graphtec cutter: a 1" margin on every side
 * and the registration marks placed around the cut.
 */
public class GraphtecCutterConstraints extends CutterConstraints {

    /**
     * Builds one with a 1" margin
     */
    public GraphtecCutterConstraints () {
        // The same 1 inch margin, converted to the units returned by inches2mm, is passed for all
        // eight constraint values.
        super (margin, margin, margin, margin, margin, margin, margin, margin);
    }
    
    /**
     * These will be ripped and assigned to the IPlaceables by the ripper and placer
     * @return Collection of Graphtec registration marks 
     */
    public Collection<IRipable> getRipables () {
        LinkedList<IRipable> rmarks = new LinkedList<IRipable>();
        rmarks.add (GraphtecCutterConstraints.topLeftMark);
        rmarks.add (GraphtecCutterConstraints.topRightMark);
        rmarks.add (GraphtecCutterConstraints.bottomLeftMark);
        rmarks.add (GraphtecCutterConstraints.bottomRightMark);
        rmarks.add (GraphtecCutterConstraints.topMark);
        rmarks.add (GraphtecCutterConstraints.rightMark);
        rmarks.add (GraphtecCutterConstraints.leftMark);
        rmarks.add (GraphtecCutterConstraints.bottomMark);
        return rmarks;
    }
    
    /**
     * Gets the positions in which the marks need to be placed: Top corners,
     * evenly spaced marks on the left and right columns, and bottom corners
     * @param cutXY Where the cut elements are (with cutter offset)
     * @param cutArea The area in which the cut can be done and must be inside the
     * bounds
     * @param cutFile entire cut file
     * @return The positions for the marks
     */
    public Collection<CutterConstraints.CutterMarkToPlace> getMarks (Rectangle cutXY, Rectangle cutArea, CutFile cutFile) {
        double minx = cutXY.x - GraphtecCutterConstraints.margin;
        double miny = cutXY.y - GraphtecCutterConstraints.margin;
        int maxx = cutXY.x + cutXY.width;
        int maxy = cutXY.y + cutXY.height;        
        ErrorLog.getInstance().logInfo("maxX = " + maxx + ", maxY = " + maxy);
        
        double idealDistance = 50000;
        LinkedList<CutterMarkToPlace> toPlace = new LinkedList<CutterMarkToPlace>();
        
        // The number of whole mark spacings that fit into the height plus both margins. For
        // example, a height of 120000 plus two 25 unit margins gives 2 divisions, and a height
        // under about 50000 gives 0.
        int divisions = (int)((cutXY.height + (2 * GraphtecCutterConstraints.margin)) / idealDistance);        
        
        // The spacing between side marks: the padded height split into divisions plus one equal
        // parts. For the example above, the spacing comes out at about 40017.
        double multiplier = (cutXY.height + (2 * GraphtecCutterConstraints.margin)) / (divisions + 1);
        
        // The top left corner
        toPlace.add (new CutterMarkToPlace (GraphtecCutterConstraints.topLeftMark,
                (cutXY.x - (GraphtecCutterConstraints.margin) - 500),
                (cutXY.y - (GraphtecCutterConstraints.margin))));
        
        // The top right corner
        toPlace.add (new CutterMarkToPlace (GraphtecCutterConstraints.topRightMark,
                cutXY.x + cutXY.width + 500,
                cutXY.y - GraphtecCutterConstraints.margin));
        
        // Left side and right side marks
        for (double y = miny + multiplier; y <= (maxy - (multiplier / 2)); y += multiplier) {
            // The side marks sit 500 units outside the left edge of the margin and are shifted up
            // by one margin.
            Point point = new Point ((int)minx - 500, (int)y - GraphtecCutterConstraints.margin);
            toPlace.add (new CutterMarkToPlace (GraphtecCutterConstraints.leftMark, point));
            ErrorLog.getInstance().logInfo ("Added mark at " + point.x + "," + point.y);
            point = new Point (maxx + 500, (int)y - GraphtecCutterConstraints.margin);
            toPlace.add (new CutterMarkToPlace (GraphtecCutterConstraints.rightMark, point));
            ErrorLog.getInstance().logInfo ("Added mark at " + point.x + "," + point.y);
        }
        
        // The bottom left corner
        toPlace.add (new CutterMarkToPlace (GraphtecCutterConstraints.bottomLeftMark,
                (cutXY.x - (GraphtecCutterConstraints.margin) - 500),
                (cutXY.y + cutXY.height)));
       
        // The bottom right corner
        toPlace.add (new CutterMarkToPlace (GraphtecCutterConstraints.bottomRightMark,
                cutXY.x + cutXY.width + 500,
                cutXY.y + cutXY.height));  
        return toPlace;
    }  
    

    /**
     * Declared after the constructor but still static, so it is set before any instance is built.
     */
    private static final int margin = UnitConvert.inches2mm(1.0);
    
    private static final GraphtecRegistrationMark topLeftMark = new GraphtecRegistrationMark (GraphtecRegistrationMark.Type.TOP_LEFT,
            2880, 2880);
    private static final GraphtecRegistrationMark topRightMark = new GraphtecRegistrationMark (GraphtecRegistrationMark.Type.TOP_RIGHT,
            2880, 2880);
    private static final GraphtecRegistrationMark bottomLeftMark = new GraphtecRegistrationMark (GraphtecRegistrationMark.Type.BOTTOM_LEFT,
            2880, 2880);
    private static final GraphtecRegistrationMark bottomRightMark = new GraphtecRegistrationMark (GraphtecRegistrationMark.Type.BOTTOM_RIGHT,
            2880, 2880);
    private static final GraphtecRegistrationMark topMark = new GraphtecRegistrationMark (GraphtecRegistrationMark.Type.TOP,
            5760, 2880);
    private static final GraphtecRegistrationMark rightMark = new GraphtecRegistrationMark (GraphtecRegistrationMark.Type.RIGHT,
            2880, 5760);
    private static final GraphtecRegistrationMark bottomMark = new GraphtecRegistrationMark (GraphtecRegistrationMark.Type.BOTTOM,
            5760, 2880);
    private static final GraphtecRegistrationMark leftMark = new GraphtecRegistrationMark (GraphtecRegistrationMark.Type.LEFT,
            2880, 5760);
    
}
