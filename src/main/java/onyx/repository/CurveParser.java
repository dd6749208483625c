package onyx.repository;

import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.Vector;

import onyx.framework.repository.NamedNode;
import onyx.framework.utils.DefaultParser;
import onyx.printer.Curve;

/**
 * Parser for loading and saving a curve.
 *
 */
public abstract class CurveParser {

    //these tags are used to save and load the elements in the Curve class
    public static final String TAG_POINT = "Point";
    public static final String TAG_X = "x";
    public static final String TAG_Y = "y";


    /**
     * An example of a correct XML tree with a corresponding
     * curve with 3 points:
     *
     * <Name>
     *     <Point0 x="0.0" y="0.0"></Point0>
     *     <Point1 x="128.0" y="128.0"></Point1>
     *     <Point2 x="255.0" y="255.0"></Point2>
     * </Name>
     *
     * @param root node holding the points of the curve
     * @return the loaded curve, or null if root has no children
     */
    public static Curve load(NamedNode root) {

        //first make sure the name node has children
        Collection<NamedNode> children = root.getChildren();

        // root must not be null; it is dereferenced here without a check.
        if(children == null || children.size()==0)
            return null;

        //create an empty curve; points will be added to the curve
        Curve curve = new Curve();

        //loop through each element
        int count = children.size();
        // Save keeps the curve's indices in the names, so a null entry leaves a gap and the last
        // number can reach the child count; the loop runs past the highest number found.
        for(NamedNode child : children) {
            String name = child.getName();
            if(name.startsWith(CurveParser.TAG_POINT))
                count = Math.max(count, DefaultParser.parseIntDefault(name.substring(CurveParser.TAG_POINT.length()), -1) + 1);
        }
        // Points are looked up by the names Point0 to Point(n-1), where n is the child count or
        // one past the highest point number. A child with any other name is skipped.
        for(int i=0; i<count; i++) {
            NamedNode nde = root.getChild(CurveParser.TAG_POINT+i);

            //handle missing nodes and avoid a nullpointer
            if(nde==null)
                continue;
            else {
                String attrVal = nde.getAttribute(CurveParser.TAG_X);
                if(attrVal==null || attrVal.length()==0)
                    continue;

                double x = DefaultParser.parseDouble(attrVal);

                //get the y value for this point
                attrVal = nde.getAttribute(CurveParser.TAG_Y);
                // A point missing either coordinate is skipped, and its index is left unused
                // rather than renumbered.
                if(attrVal==null || attrVal.length()==0)
                    continue;

                double y = DefaultParser.parseDouble(attrVal);
                curve.addPoint(i, new Point2D.Double(x, y));
            }
        }

        return curve;

    } //end load


    /**
     * Assumes the parent passed in has already been created by the calling
     * class.
     *
     * @param name name of the node holding the curve
     * @param curve curve to save
     * @param parent node the curve is added to
     */
    public static void save(String name, Curve curve, NamedNode parent) {
        if(name==null || curve==null || parent==null)
            return;
        
        //create the top level node
        NamedNode root = parent.createNamedNode(name);

        //add each point
        Vector points = curve.getPoints();
        // Names use the vector index, so null entries leave gaps in the numbering. Load reads
        // those gaps back as missing points.
        for(int i=0; i<points.size(); i++) {
            Point2D.Double point = (Point2D.Double)points.get(i);
            if (point != null) {
                NamedNode nde = root.createNamedNode(TAG_POINT+i);
                nde.setAttribute(TAG_X, DefaultParser.standardizeFloat(String.valueOf(point.x)));
                nde.setAttribute(TAG_Y, DefaultParser.standardizeFloat(String.valueOf(point.y)));
                nde.addTo(root);
            }

        }

        //actually add the root to the parent
        root.addTo(parent);

    } //end save


} //end CurveParser
