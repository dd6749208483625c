/*
 * Builds Graphtec GPGL commands as ByteStrings from plain numbers, points and enum choices. Each
 * public method returns one complete command ending in the shared comma terminator, so callers can
 * append the results one after another into a single command stream. The only shared state is that
 * constant terminator, and each call builds a fresh ByteString. The Bezier command formats its
 * points through the private point helper.
 */
package onyx.cutters.graphtec;

import java.awt.Point;

import onyx.core.util.ByteString;

/**
 * Helper class for creating Graphtec GPGL commands as ByteStrings. Does not
 * encompass all GPGL commands.
 *
 */
public class GPGLCommandBuilder {

	public enum MediaDirection {
		NORMAL, ROTATED
	}

	public enum MarkShape {
		TYPE1, TYPE2
	}

	/**
	 * Appended to every command, so consecutive commands stay comma separated when their
	 * ByteStrings are joined.
	 */
	final private static ByteString TERMINATOR = new ByteString(",");

	static public ByteString MoveTo(int x, int y) {
		return new ByteString("M" + x + "," + y).add(TERMINATOR);
	}

	static public ByteString MoveToRelative(int x, int y) {
		return new ByteString("O" + x + "," + y).add(TERMINATOR);
	}

	static public ByteString CutTo(int x, int y) {
		return new ByteString("D" + x + "," + y).add(TERMINATOR);
	}

	static public ByteString CutToRelative(int x, int y) {
		return new ByteString("E" + x + "," + y).add(TERMINATOR);
	}

	static public ByteString BezierCurve(Point startPoint, Point point1,
			Point point2, Point endPoint, boolean appendTo) {
		// Points (1,2),(3,4),(5,6),(7,8) with appendTo false give "BZ0,1,2,3,4,5,6,7,8,". Each
		// point entry adds its own leading comma, so none is needed after the flag digit.
		return new ByteString("BZ").add(appendTo ? "1" : "0") // appendTo prev
				// curve?
				.add(PointEntry(startPoint, false))
				.add(PointEntry(point1, false)).add(PointEntry(point2, false))
				.add(PointEntry(endPoint, false)).add(TERMINATOR);
	}

	/**
	 * Returns ",x,y", or just "x,y" when isFirst is true; the Bezier builder always passes false.
	 */
	static private ByteString PointEntry(Point startPoint, boolean isFirst) {
		// isFirst indicates it is the first point entry so no comma
		ByteString result = new ByteString(10);
		if (!isFirst)
			result.add(",");
		result.add(Integer.valueOf(startPoint.x).toString()).add(",")
				.add(Integer.valueOf(startPoint.y).toString());
		return result;
	}

	static public ByteString BeginMarkCommands() {
		return new ByteString("TB99").add(TERMINATOR);
	}

	static public ByteString EndMarkCommands() {
		return new ByteString("TB99").add(TERMINATOR);
	}

	static public ByteString ResetMarkCommands() {
		return new ByteString("TB0").add(TERMINATOR);
	}

	/**
	 * For example, Copies(3, 10) yields "TB57,3,10,".
	 */
	static public ByteString Copies(int copies, int interval) {
		return new ByteString("TB57," + copies + "," + interval)
				.add(TERMINATOR);
	}

	static public ByteString MarkArrays(int numArrays, int interval) {
		return new ByteString("TB59," + numArrays + "," + interval).add(
				TERMINATOR);
	}

	static public ByteString MarkShape(MarkShape type) {
		// Any value other than TYPE2 falls through to shape 1; a null argument throws
		// NullPointerException from the enum switch.
		switch (type) {
		case TYPE2:
			return new ByteString("TB52,2").add(TERMINATOR);
		case TYPE1:
		default:
			return new ByteString("TB52,1").add(TERMINATOR);
		}
	}

	static public ByteString MarkOffset(int xOffset, int yOffset) {
		return new ByteString("TB54," + xOffset + "," + yOffset)
				.add(TERMINATOR);
	}

	static public ByteString DistanceCorrecton(boolean enable) {
		if (enable)
			return new ByteString("TB55,1").add(TERMINATOR);
		else
			return new ByteString("TB55,0").add(TERMINATOR);
	}

	static public ByteString MediaLoadDirection(MediaDirection direction) {
		// Only ROTATED selects 1; every other value sends 0.
		switch (direction) {
		case ROTATED:
			return new ByteString("TB50,1").add(TERMINATOR);
		case NORMAL:
		default:
			return new ByteString("TB50,0").add(TERMINATOR);
		}
	}

	static public ByteString MarkLength(int mediaLength) {
		return new ByteString("TB51," + mediaLength).add(TERMINATOR);
	}

	static public ByteString MarkThickness(int mediaThickness) {
		return new ByteString("TB53," + mediaThickness).add(TERMINATOR);
	}

	static public ByteString LineType(int type) {
		return new ByteString("L" + type).add(TERMINATOR);
	}

	static public ByteString Perform2MarkDetection(int scoreType) {
		return new ByteString("TB22,").add(scoreType).add(TERMINATOR);
	}

	static public ByteString Perform3MarkDetection(int baseX, int baseY) {
		return new ByteString("TB23," + baseX).add("," + baseY).add(TERMINATOR);
	}

	static public ByteString Perform4MarkDetection(int baseX, int baseY) {
		return new ByteString("TB24," + baseX).add("," + baseY).add(TERMINATOR);
	}

	static public ByteString PerformMultiMarkDetection(int baseX, int baseY,
			int numMarks) {
		// For example, baseX 100, baseY 200 and 4 marks give "TB25,100,200,0,4,", with a literal 0
		// between the base point and the mark count.
		return new ByteString("TB25," + baseX).add("," + baseY)
				.add(",0," + numMarks).add(TERMINATOR);
	}

	static public ByteString PerformSegmentAreaCorrection(int width, int height,
			int numMarks) {
		// Same layout as the multi-mark command: "TB26,width,height,0,numMarks,".
		return new ByteString("TB26," + width).add("," + height)
				.add(",0," + numMarks).add(TERMINATOR);
	}

	static public ByteString Condition(int cond) {
		return new ByteString("J" + cond).add(TERMINATOR);
	}

	static public ByteString Speed(int speed) {
		// Values below 10 get the text "10" placed in front, so speed 5 becomes "TC1,105," while
		// speed 25 stays "TC1,25,".
		if (speed < 10)
			return new ByteString("TC1," + "10" + speed).add(TERMINATOR);
		else
			return new ByteString("TC1," + speed).add(TERMINATOR);
	}

	static public ByteString AccelerationAndForce(int acceleration, int force) {
		// Two settings share one ByteString and one terminator: acceleration 2 and force 15 give
		// "TC2,2,TC3,15,".
		return new ByteString("TC2," + acceleration + ",TC3," + force)
				.add(TERMINATOR);
	}

	static public ByteString Factor(int m, int n, int p) {
		return new ByteString("&" + m + "," + n + "," + p).add(TERMINATOR);
	}

	static public ByteString Offset(int xOffset, int yOffset) {
		return new ByteString("^" + xOffset + "," + yOffset).add(TERMINATOR);
	}

	static public ByteString SetStep() {
		return new ByteString("TC1007,4,5").add(TERMINATOR);
	}

	/**
	 * For example, step 3 yields "TC1002,1,3,".
	 */
	static public ByteString SetCondition(int step) {
		return new ByteString("TC1002,1," + step).add(TERMINATOR);
	}
}
