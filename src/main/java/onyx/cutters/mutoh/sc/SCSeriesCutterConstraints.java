package onyx.cutters.mutoh.sc;

import java.awt.Rectangle;
import java.util.Collection;
import java.util.LinkedList;

import onyx.core.cutfile.CutFile;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.CutterRegistrationMark;
import onyx.core.process.IRipable;

/**
 * Registration marks for the Mutoh SC series (and the Gerber FasTrack models built on it): one
 * Mutoh mark outside each corner of the job; the driver takes the top left one as its origin.
 */
public class SCSeriesCutterConstraints extends CutterConstraints {

	/**
	 * One shared mark instance is placed at all four corners and is the only ripable.
	 */
	private static final CutterRegistrationMark mark = new SCSeriesRegistrationMark();

	private static final int TOP_MARGIN = 500;
	private static final int BOTTOM_MARGIN = 500;
	private static final int LEFT_MARGIN = 500;
	private static final int RIGHT_MARGIN = 500;

	public SCSeriesCutterConstraints() {
		// The mark's height sets the top and bottom mark space, its width the left and right.
		super(TOP_MARGIN, BOTTOM_MARGIN, LEFT_MARGIN, RIGHT_MARGIN,
				mark.getSize().height, mark.getSize().height, mark.getSize().width, mark.getSize().width);
	}

	@Override
	public Collection<IRipable> getRipables() {
		LinkedList<IRipable> result = new LinkedList<IRipable>();
		result.add(mark);
		return result;
	}

	/**
	 * Marks just outside the four corners of the area.
	 */
	@Override
	public Collection<CutterMarkToPlace> getMarks(Rectangle area, Rectangle drawableArea, CutFile file) {
		// Left and top subtract the mark size so the mark ends at the area's edge. For example,
		// area.x 1000 with mark width 300 places the left marks over 700 to 1000, while the right
		// marks start right at the far edge.
		int left = area.x - mark.getSize().width;
		int top = area.y - mark.getSize().height;
		int right = area.x + area.width;
		int bottom = area.y + area.height;

		LinkedList<CutterMarkToPlace> result = new LinkedList<CutterMarkToPlace>();
		result.add(new CutterMarkToPlace(mark, left, top));
		result.add(new CutterMarkToPlace(mark, right, top));
		result.add(new CutterMarkToPlace(mark, left, bottom));
		result.add(new CutterMarkToPlace(mark, right, bottom));
		return result;
	}
}
