/*
 * Supplies the Datagraph cutter's mark layout. It sets a fixed quarter-inch margin on each side,
 * gives the corner mark sizes to the base class, lists the four marks to rip, and places each mark
 * around a cut area. The four mark objects are static, so every instance returns and places the
 * same objects.
 */
package onyx.cutters.datagraph;

import java.awt.Rectangle;
import java.util.Collection;
import java.util.LinkedList;

import onyx.core.cutfile.CutFile;
import onyx.core.cutter.CutterConstraints;
import onyx.core.process.IRipable;
import onyx.cutters.datagraph.DatagraphRegistrationMark.DatagraphMarkCorner;
import onyx.framework.utils.UnitConvert;

/**
 * Places the four corner marks of the Allen Datagraph, each pointing at its corner of the cut
 * area, with a quarter inch kept free on every side (the driver scans 0.25" from the edge).
 */
public class DatagraphCutterConstraints extends CutterConstraints {

    private static final int MARGIN = UnitConvert.inches2mm(0.25);

    /**
     * Shared by all instances; getRipables and getMarks both hand out these objects.
     */
    private static final DatagraphRegistrationMark topLeft = new DatagraphRegistrationMark(DatagraphMarkCorner.TOP_LEFT);
    private static final DatagraphRegistrationMark topRight = new DatagraphRegistrationMark(DatagraphMarkCorner.TOP_RIGHT);
    private static final DatagraphRegistrationMark bottomLeft = new DatagraphRegistrationMark(DatagraphMarkCorner.BOTTOM_LEFT);
    private static final DatagraphRegistrationMark bottomRight = new DatagraphRegistrationMark(DatagraphMarkCorner.BOTTOM_RIGHT);

    public DatagraphCutterConstraints() {
        super(MARGIN, MARGIN, MARGIN, MARGIN,
              topLeft.getSize().height, bottomLeft.getSize().height,
              topLeft.getSize().width, topRight.getSize().width);
    }

    public Collection<IRipable> getRipables() {
        LinkedList<IRipable> ripables = new LinkedList<IRipable>();
        ripables.add(topLeft);
        ripables.add(topRight);
        ripables.add(bottomLeft);
        ripables.add(bottomRight);
        return ripables;
    }

    /** One mark just outside each corner of the area. */
    public Collection<CutterMarkToPlace> getMarks(Rectangle area, Rectangle drawableArea, CutFile file) {
        // The top-left size sets the offsets for all four marks. With an area at x 100, y 50, 400
        // wide and 300 high, and marks 20 by 20, the marks go at 80,30, 500,30, 80,350 and
        // 500,350, each touching the area only at its corner.
        int w = topLeft.getSize().width;
        int h = topLeft.getSize().height;
        LinkedList<CutterMarkToPlace> marks = new LinkedList<CutterMarkToPlace>();
        marks.add(new CutterMarkToPlace(topLeft, area.x - w, area.y - h));
        marks.add(new CutterMarkToPlace(topRight, area.x + area.width, area.y - h));
        marks.add(new CutterMarkToPlace(bottomLeft, area.x - w, area.y + area.height));
        marks.add(new CutterMarkToPlace(bottomRight, area.x + area.width, area.y + area.height));
        return marks;
    }
}
