/*
 * Reads and writes a list of ResScaleAdjust entries stored as a container node with one child per
 * media name. Each child carries six attributes: scale factors, measured size, page size name and
 * two printed flags. save writes the container named ResScaleAdjust with the children inside it,
 * while load expects to be handed that container and reads its children. Numbers go through
 * DefaultParser.standardizeFloat on the way out and DefaultParser.parseDouble on the way in.
 * Booleans round-trip as "true" and "false" text.
 */
package onyx.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import onyx.framework.repository.NamedNode;
import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.Dimension2DDouble;
import onyx.printer.ResScaleAdjust;

/** Parser for Resolution Scale Adjust List in Printer Config
 *
 * Container Name == "ResScaleAdjust"
 *   Node Name == Media Type (String)
 *      Attributes == scaleX:Double, scaleY:Double, measuredSize:"width,height", pageSize:String,
 *                    widthPrinted:Boolean, heightPrinted:Boolean
 *
 */
public abstract class ResScaleAdjustParser {
    /**
     * Only save uses this name, to create the container; load is given the container node itself
     * and never looks it up by this tag.
     */
    public static final String TAG_RESSCALEADJUST = "ResScaleAdjust";

    // node name == scaled media name ("glossy photo paper")
    private static final String TAG_SCALEX = "scaleX";
    private static final String TAG_SCALEY = "scaleY";
    private static final String TAG_MEASUREDSIZE = "measuredSize";
    private static final String TAG_PAGESIZE = "pageSize";
    private static final String TAG_WIDTHPRINTED = "widthPrinted";
    private static final String TAG_HEIGHTPRINTED = "heightPrinted";


    /**
     * A null parent gives null; otherwise the result is a list, empty when no child is complete.
     * Any child missing one of the six attributes, or holding an empty one, is skipped without
     * error. Surviving children keep their order and take their name from the node name.
     */
    public static Collection<ResScaleAdjust> load(NamedNode parent) {
        // assert sanity
        if (parent == null) return null;

        boolean clearableScaleX = false;
        boolean clearableScaleY = false;


        ArrayList<ResScaleAdjust> adjustList = new ArrayList<ResScaleAdjust>();

        Collection<NamedNode>
            children = parent.getChildren();

        for (NamedNode child: children) {
            Map<String, String> scaledAttr =

                    child.getAttributes();

            // This is only a first filter: a node with two attributes still needs all six below to
            // be accepted.
            if (scaledAttr != null && scaledAttr.size() >= 2) {
                // scale X -- can not be null
                String tmp = scaledAttr.get(TAG_SCALEX);
                double scaleX;
                if (tmp != null && tmp.length() != 0) {
                    scaleX = DefaultParser.parseDouble(tmp);
                } else {
                    continue;
                }

                // scale Y -- can not be null
                tmp = scaledAttr.get(TAG_SCALEY);
                double scaleY;
                if (tmp != null && tmp.length() != 0) {
                    scaleY = DefaultParser.parseDouble(tmp);
                } else {
                    continue;
                }

                // measured size
                tmp = scaledAttr.get(TAG_MEASUREDSIZE);
                double measuredWidth;
                double measuredHeight;
                // "210.0,297.0" gives width 210.0 and height 297.0, while a value with no comma,
                // such as "210", skips the node.
                if (tmp != null && tmp.length() != 0) {
                    // parseStringToDimension gives null when the value has no comma, so that node
                    // is skipped.
                    Dimension2DDouble dim = parseStringToDimension(tmp);
                    if (dim == null) {
                        continue;
                    }
                    measuredWidth = dim.getWidth();
                    measuredHeight = dim.getHeight();
                } else {
                    continue;
                }

                // page size -- what "A4" "B5" whatever was set as scaled
                String pageSize;
                tmp = scaledAttr.get(TAG_PAGESIZE);
                if (tmp != null && tmp.length() != 0) {
                    pageSize = tmp;
                } else {
                    continue;
                }

                // width printed
                boolean widthPrinted;
                tmp = scaledAttr.get(TAG_WIDTHPRINTED);
                if (tmp != null && tmp.length() != 0) {
                    // Boolean.parseBoolean yields true only for "true" in any letter case, so
                    // "yes" or "1" silently becomes false rather than skipping the node.
                    widthPrinted = Boolean.parseBoolean(tmp);
                } else {
                    continue;
                }

                // height printed
                boolean heightPrinted;
                tmp = scaledAttr.get(TAG_HEIGHTPRINTED);
                if (tmp != null && tmp.length() != 0) {
                    heightPrinted = Boolean.parseBoolean(tmp);
                } else {
                    continue;
                }

                // is valid -- create an add it
                adjustList.add(new ResScaleAdjust(child.getName(),scaleX, scaleY, measuredWidth, measuredHeight, pageSize, widthPrinted, heightPrinted));
            }
        }

        // return the data
        return adjustList;
    }

    /**
     * A null or empty collection, or a null parent, writes nothing at all, not even an empty
     * ResScaleAdjust container, so a later load of that container finds no node to read.
     */
    public static void save(Collection<ResScaleAdjust>adjusts, NamedNode parent) {
        // assert sanity -- may save zero adjustments on caller's whim
        if (adjusts == null || adjusts.size() == 0 || parent == null) return;

        // typical save
        NamedNode node = parent.createNamedNode(TAG_RESSCALEADJUST);
        // Each child is built from the container, filled with all six attributes so load will
        // accept it, and then attached to the container with addTo. The container itself is
        // attached to the parent only after the loop.
        for (ResScaleAdjust adjust : adjusts) {
            NamedNode newAdjust = node.createNamedNode(adjust.getName());
            newAdjust.setAttribute(TAG_SCALEX, DefaultParser.standardizeFloat(String.valueOf(adjust.getScaleX())));
            newAdjust.setAttribute(TAG_SCALEY, DefaultParser.standardizeFloat(String.valueOf(adjust.getScaleY())));
            newAdjust.setAttribute(TAG_MEASUREDSIZE, parseDimensionToString(adjust.getMeasuredWidth(), adjust.getMeasuredHeight()));
            newAdjust.setAttribute(TAG_PAGESIZE, adjust.getPageSizeName());
            // setAttribute with true/false
            newAdjust.setAttribute(TAG_WIDTHPRINTED, Boolean.toString(adjust.getWidthPrinted()));
            newAdjust.setAttribute(TAG_HEIGHTPRINTED, Boolean.toString(adjust.getHeightPrinted()));
            newAdjust.addTo(node);
        }

        node.addTo(parent);
    }

    // dimension to "width,height" String for XML
    private static String parseDimensionToString(double measuredWidth, double measuredHeight) {
        // Produces "width,height" with no spaces, the same layout parseStringToDimension splits
        // on.
        return new String(DefaultParser.standardizeFloat(String.valueOf(measuredWidth)) + "," + DefaultParser.standardizeFloat(String.valueOf(measuredHeight)));
    }

    // can return null
    private static Dimension2DDouble parseStringToDimension(String size) {
        // Only the first two fields are used, so "1,2,3" reads as width 1 and height 2. A single
        // field returns null, which load treats as an incomplete node.
        String[] dimStrings = size.split(",");

        if (dimStrings.length < 2) {
            return null;
        }

        double widthVal = DefaultParser.parseDouble(dimStrings[0]);
        double heightVal = DefaultParser.parseDouble(dimStrings[1]);

        return new Dimension2DDouble(widthVal, heightVal);
    }

}
