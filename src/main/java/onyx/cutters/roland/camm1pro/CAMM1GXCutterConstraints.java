package onyx.cutters.roland.camm1pro;

import java.awt.Rectangle;
import java.util.Collection;
import java.util.LinkedList;

import onyx.core.cutfile.CutFile;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.CutterRegistrationMark;
import onyx.core.process.IRipable;
import onyx.cutters.roland.RolandCAMM1ProRegistrationMark;

/**
 * Crop marks for the CAMM-1 GX cutters, whose driver reads three of them.
 */
public class CAMM1GXCutterConstraints extends CutterConstraints {

	/**
	 * One mark shared by every instance; the constructor, getRipables and getMarks all use this
	 * object and its size.
	 */
	private static final CutterRegistrationMark mark = new RolandCAMM1ProRegistrationMark();

	private static final int TOP_MARGIN = 250;
	private static final int BOTTOM_MARGIN = 250;
	private static final int LEFT_MARGIN = 250;
	private static final int RIGHT_MARGIN = 250;

	public CAMM1GXCutterConstraints() {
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
	 * Marks just outside the corners of the area: top left, top right and bottom left.
	 */
	@Override
	public Collection<CutterMarkToPlace> getMarks(Rectangle area, Rectangle drawableArea, CutFile file) {
		int markWidth = mark.getSize().width;
		int markHeight = mark.getSize().height;
		// Left and top lie one mark size before the area, so the mark ends at the area's edge:
		// area.x 1000 with a mark 200 wide gives left 800.
		int left = area.x - markWidth;
		int top = area.y - markHeight;
		// Right and bottom are the area's far edges, so those marks start where the area ends.
		int right = area.x + area.width;
		int bottom = area.y + area.height;

		LinkedList<CutterMarkToPlace> result = new LinkedList<CutterMarkToPlace>();
		// Top left, top right, bottom left; there is no bottom right mark.
		result.add(new CutterMarkToPlace(mark, left, top));
		result.add(new CutterMarkToPlace(mark, right, top));
		result.add(new CutterMarkToPlace(mark, left, bottom));
		return result;
	}
}
