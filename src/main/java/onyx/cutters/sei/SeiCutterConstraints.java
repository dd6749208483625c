/*
 * Supplies the registration-mark layout for this cutter. One shared static mark object is the only
 * ripable item and is also the mark placed at all four corners outside the crop rectangle.
 * getMarks offsets each copy by the mark diameter and the margin constants, so the positions
 * depend only on the crop rectangle.
 */
package onyx.cutters.sei;

import java.awt.Rectangle;
import java.util.Collection;
import java.util.LinkedList;

import onyx.core.cutfile.CutFile;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.CutterRegistrationMark;
import onyx.core.process.IRipable;

public class SeiCutterConstraints extends CutterConstraints {

    private static final int MARK_DIAM = 600, TOP_MARGIN = 1000;
    private static final int BOTTOM_MARGIN = 1000, SIDE_MARGIN = 1000;
    private static final int MARK_SIDE_BUFFER = 0, MARK_TOP_BUFFER = 0;
    private static CutterRegistrationMark mark = new Sei6mmBlackOnWhiteRegistrationMark();

    public SeiCutterConstraints() {
        super(1000, 1000, 1000, 1000, 600, 600, 600, 600);
    }

    public Collection<IRipable> getRipables() {
        LinkedList<IRipable> list = new LinkedList<IRipable>();
        list.add(mark);
        return list;
    }

    public Collection<CutterConstraints.CutterMarkToPlace> getMarks(Rectangle crop,
            Rectangle bounds, CutFile cutfile) {

        LinkedList<CutterMarkToPlace> list = new LinkedList<CutterMarkToPlace>();

        // Left and top copies subtract MARK_DIAM as well as the margin, while right and bottom
        // copies add only the margin; e.g. crop (5000,5000,10000,8000) gives (3400,3400),
        // (16000,3400), (3400,14000) and (16000,14000).
        list.add(new CutterMarkToPlace(mark, crop.x - MARK_DIAM - SIDE_MARGIN,
                crop.y - MARK_DIAM - TOP_MARGIN));
        list.add(new CutterMarkToPlace(mark, crop.x + crop.width + SIDE_MARGIN,
                crop.y - MARK_DIAM - TOP_MARGIN));
        list.add(new CutterMarkToPlace(mark, crop.x - MARK_DIAM - SIDE_MARGIN,
                crop.y + crop.height + BOTTOM_MARGIN));
        list.add(new CutterMarkToPlace(mark, crop.x + crop.width + SIDE_MARGIN,
                crop.y + crop.height + BOTTOM_MARGIN));

        return list;

    }
}
