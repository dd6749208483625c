/*
 * Describes the AXYZ's cutting constraints: the constructor passes a one-inch margin and four
 * fixed numbers to CutterConstraints. One shared registration mark is both listed for ripping and
 * placed once on each getMarks call, relative to the clip rectangle.
 */
package onyx.cutters.axyz;

import java.awt.Rectangle;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import onyx.core.cutfile.CutFile;
import onyx.core.cutter.CutterConstraints;
import onyx.core.process.IRipable;
import onyx.framework.utils.UnitConvert;

public class AXYZCutterConstraints extends CutterConstraints {

    /**
     * One inch converted to millimetres as an int, passed as each of the first four constructor
     * arguments.
     */
    private static final int margin = UnitConvert.inches2mm(1.0);

    /**
     * A single static instance shared by every constraints object; getRipables and getMarks both
     * hand out this same object.
     */
    private static final AXYZRegistrationMark mark = new AXYZRegistrationMark();

    public AXYZCutterConstraints() {
        super(margin,
                margin,
                margin,
                margin,
                1000,
                0,
                1000,
                0
                );
    }

    /**
     * Builds a new list on each call that holds only the shared mark.
     */
    public Collection<IRipable> getRipables() {
        List<IRipable> ripables = new LinkedList<IRipable>();
        ripables.add(mark);
        return ripables;
    }

    public Collection<CutterMarkToPlace> getMarks(Rectangle clipRect, Rectangle printArea, CutFile cutFile) {
        List<CutterMarkToPlace> marks = new LinkedList<CutterMarkToPlace>();
        // The single registration mark sits 1000 units left of and above clipRect's
        // origin; printArea and cutFile are not used.
        marks.add(new CutterMarkToPlace(mark, clipRect.x - 1000, clipRect.y - 1000));

        return marks;
    }

}
