package onyx.cutters.mutohscpro;

import java.awt.Rectangle;
import java.util.Collection;
import java.util.LinkedList;

import onyx.core.cutfile.CutFile;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.CutterRegistrationMark;
import onyx.core.process.IRipable;
import onyx.cutters.generichpgl.GenericHPGLRegistrationMark;

/**
 * Registration marks for the Mutoh ValueCut: a mark outside the left and right edge of the job
 * in rows, the first at the top, the last at the bottom and the rows between at most
 * MAX_FRAME_HEIGHT apart. Each pair of neighbouring rows is one frame of the segmented file the
 * driver writes. The marks are listed row by row, left then right, except the last row, which is
 * listed right then left: the driver takes a frame's origin and far corner from those positions.
 */
public class MutohValueCutCutterConstraints extends CutterConstraints {

	private static final CutterRegistrationMark mark = new GenericHPGLRegistrationMark();

	private static final int MARGIN = 500;
	/** Longest frame the cutter's sensor takes in one piece, 1.2 m. */
	private static final int MAX_FRAME_HEIGHT = 120000;

	public MutohValueCutCutterConstraints() {
		super(MARGIN, MARGIN, MARGIN, MARGIN,
				mark.getSize().height, mark.getSize().height, mark.getSize().width, mark.getSize().width);
	}

	@Override
	public Collection<IRipable> getRipables() {
		LinkedList<IRipable> result = new LinkedList<IRipable>();
		result.add(mark);
		return result;
	}

	@Override
	public Collection<CutterMarkToPlace> getMarks(Rectangle area, Rectangle drawableArea, CutFile file) {
		// Left and top move out by the mark's size so those marks end exactly at the area's edge,
		// while right and bottom start at it.
		int left = area.x - mark.getSize().width;
		int right = area.x + area.width;
		int top = area.y - mark.getSize().height;
		int bottom = area.y + area.height;

		// e.g. 250000 high gives 3 frames, 4 rows, about 83333 apart
		int frames = Math.max(1, (bottom - top + MAX_FRAME_HEIGHT - 1) / MAX_FRAME_HEIGHT);

		LinkedList<CutterMarkToPlace> result = new LinkedList<CutterMarkToPlace>();
		// Rows 0 to frames-1 are spread evenly down from top, and the bottom row is added after
		// the loop, giving frames + 1 rows. A zero-height area still gets one frame.
		for (int row = 0; row < frames; row++) {
			// Widening to long keeps (bottom - top) * row from overflowing int. Integer division
			// rounds down, so row 0 is exactly top.
			int y = top + (int) ((long) (bottom - top) * row / frames);
			result.add(new CutterMarkToPlace(mark, left, y));
			result.add(new CutterMarkToPlace(mark, right, y));
		}
		result.add(new CutterMarkToPlace(mark, right, bottom));
		result.add(new CutterMarkToPlace(mark, left, bottom));
		return result;
	}
}
