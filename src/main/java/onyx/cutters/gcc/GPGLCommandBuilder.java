package onyx.cutters.gcc;

import java.awt.Point;

import onyx.core.util.ByteString;

/**
 * Every command ends with a comma terminator, so the commands can be concatenated into one stream
 * without other separators.
 */
public class GPGLCommandBuilder {

	private static final ByteString TERMINATOR = new ByteString(",");

	public enum MediaDirection 
	{
		NORMAL,
		ROTATED
	}
	
	public enum MarkShape
	{
		TYPE1,
		TYPE2
	}

	/**
	 * Returns a move to command
	 * @param x The absolute x-axis position in units
	 * @param y The absolute y-axis position in units
	 * @return The command as a byteString
	 */
	public static ByteString MoveTo(int x, int y)
	{
		// For example, MoveTo(100, 200) yields "M100,200,". The final comma is the terminator.
		return new ByteString("M" + x + "," + y).add(TERMINATOR);
	}

	/**
	 * Returns a move to command
	 * @param x The x-axis position relative to current position in units
	 * @param y The y-axis position relative to current position in units
	 * @return The command as a byteString
	 */
	public static ByteString MoveToRelative(int x, int y)
	{
		return new ByteString("O" + x + "," + y).add(TERMINATOR);
	}

	/**
	 * Returns a cut to command
	 * @param x The absolute x-axis position in units
	 * @param y The absolute y-axis position in units
	 * @return The command as a byteString
	 */
	public static ByteString CutTo(int x, int y)
	{
		return new ByteString("D" + x + "," + y).add(TERMINATOR);
	}

	/**
	 * Returns a cut to command 
	 * @param x The x-axis position relative to current position in units
	 * @param y The y-axis position relative to current position in units
	 * @return The command as a byteString
	 */
	public static ByteString CutToRelative(int x, int y)
	{
		return new ByteString("E" + x + "," + y).add(TERMINATOR);
	}
	
	/**
	 * Returns a bezier curve command
	 * @param startPoint The beginning point
	 * @param controlOne The first control point
	 * @param controlTwo The second control point
	 * @param endPoint The end point
	 * @param isCut Whether the curve is cut ("1") or not ("0")
	 * @return The command as a byteString
	 */
	public static ByteString BezierCurve(Point startPoint, Point controlOne, Point controlTwo, Point endPoint, boolean isCut)
	{
		// The cut flag goes directly after "BZ", and each point then brings its own leading comma.
		// For example, a cut curve through (0,0),(1,1),(2,2),(3,3) gives "BZ1,0,0,1,1,2,2,3,3,".
		return new ByteString("BZ")
			.add(isCut ? "1" : "0")
			.add(PointEntry(startPoint,false))
			.add(PointEntry(controlOne,false))
			.add(PointEntry(controlTwo,false))
			.add(PointEntry(endPoint,false))
			.add(TERMINATOR);
	}
		/**
		 * When isFirst is false, a leading comma is written before "x,y". Every caller here passes
		 * false, so each point entry starts with a comma.
		 */
		private static ByteString PointEntry(Point point, boolean isFirst)
		{
			// Create New Bytestring
			ByteString result = new ByteString(10);
			
			// Append entry
			if(!isFirst) result.add(",");
			result.add(Integer.valueOf(point.x).toString());
			result.add(",");
			result.add(Integer.valueOf(point.y).toString());
			
			// Return
			return result;
		}
	
	/**
	 * Returns a set TB99 command 
	 * @return ByteString containing the command
	 */
	public static ByteString BeginMarkCommands()
	{
		// Begin and end send the same TB99 command, so the device sees no difference between them.
		// Only their position in the stream gives them meaning.
		return new ByteString("TB99").add(TERMINATOR);
	}
	
	/**
	 * Returns a set TB99 command 
	 * @return ByteString containing the command
	 */
	public static ByteString EndMarkCommands()
	{
		return new ByteString("TB99").add(TERMINATOR);
	}
	
	/**
	 * Returns a TB0 command 
	 * @return ByteString containing the command
	 */
	public static ByteString ResetMarkCommands()
	{
		return new ByteString("TB0").add(TERMINATOR);
	}
	
	/**
	 * Returns a TB57 command
	 * This sets the copies
	 * @return ByteString containing the command
	 */
	public static ByteString Copies(int rows, int columns)
	{
		// Rows come before columns.
		return new ByteString("TB57," + rows + "," + columns).add(TERMINATOR);
	}
	
	/**
	 * Returns the Mark shape command.
	 * @param type Indicates which type of mark shape should be applied
	 * @return ByteString containing the command
	 */
	public static ByteString MarkShape(MarkShape type)
	{
		// Any shape other than TYPE2 falls through to shape 1.
		switch(type)
		{
		case TYPE2:
			return new ByteString("TB52,2").add(TERMINATOR);
		default:
			return new ByteString("TB52,1").add(TERMINATOR);
		}
	}
	
	/**
	 * Returns the TB54 command
	 * This command sets the offset between the mark and cut.
	 * @param x X-axis offset in 0.001 inch units from the default mark/cut offset
	 * @param y Y-axis offset in 0.001 inch units from the default mark/cut offset
	 * @return ByteString containing the command
	 */
	public static ByteString MarkOffset(int x, int y)
	{
		return new ByteString("TB54," + x + "," + y).add(TERMINATOR);
	}

	/**
	 * Returns the TB55 command
	 * This command should be used before using "9" commands
	 * @param on Indicates whether the "9" commands should be executed or not
	 * @return ByteString containing the command
	 */
	public static ByteString DistanceCorrecton(boolean on)
	{
		// Per the doc, this has to precede any "9" commands for them to take effect.
		if(on) return new ByteString("TB55,1").add(TERMINATOR);
		else return new ByteString("TB55,0").add(TERMINATOR);
	}
	
	/**
	 * Returns the TB50 command
	 * This command sets the cutters direction of cutting
	 * @param mediaDirection The direction the media is loaded in
	 * @return ByteString containing the command
	 */
	public static ByteString MediaLoadDirection(MediaDirection mediaDirection)
	{
		// Any direction other than ROTATED is sent as 0.
		switch(mediaDirection)
		{
		case ROTATED:
			return new ByteString("TB50,1").add(TERMINATOR);
		default:
			return new ByteString("TB50,0").add(TERMINATOR);
		}
	}
	
	/**
	 * Returns the TB51 command
	 * This command sets the length of the cutting path.
	 * Must be set after setting the media direction.
	 * @param lengthInMillimeters The length of the cutting path in millimeters
	 * @return ByteString containing the command
	 */
	public static ByteString MarkLength(int lengthInMillimeters)
	{
		// Per the doc, this only takes effect correctly when it follows MediaLoadDirection in the
		// stream.
		return new ByteString("TB51," + lengthInMillimeters).add(TERMINATOR);
	}

	/**
	 * Returns the TB53 command
	 * This command sets the thickness of a graphics
	 * @param thickness the thickness in units
	 * @return ByteString containing the command
	 */
	public static ByteString MarkThickness(int thickness)
	{
		return new ByteString("TB53," + thickness).add(TERMINATOR);
	}
	
	/**
	 * Returns the "L" command; This sets the line pattern for the tool to use
	 * @param patternNumber The number representing the pattern to use
	 * @return ByteString containing the command
	 */
	public static ByteString LineType(int patternNumber)
	{
		return new ByteString("L" + patternNumber).add(TERMINATOR);
	}
	
	/**
	 * Returns the TB22 command.
	 * This command indicates where the 1st mark should be located on the media
	 * @param position Indicates which position the mark should be located on the media.
	 * A Value of (5000) would mean cutting beginning point would be 5 inches from the left edge of the media. This value ranges from 0 - 48000.
	 * @return ByteString containing the command
	 */
	public static ByteString Perform2MarkDetection(int position)
	{
		// The position is appended through ByteString.add(int) rather than string concatenation.
		// The doc gives the range 0 to 48000, where 5000 means 5 inches, but no range check is
		// done here.
		return new ByteString("TB22,").add(position).add(TERMINATOR);
	}
	
	/**
	 * Returns the TB23 command.
	 * This command indicates where the 1st mark and second mark should be located on the media
	 * @param position1 The position of the 1st mark to be detected (relative to the right edge of the media)
	 * @param position2 The position of the 2nd mark to be detected (relative to the right edge of the media)
	 * @return ByteString containing the command
	 */
	public static ByteString Perform3MarkDetection(int position1, int position2){
		// For example, Perform3MarkDetection(10, 20) yields "TB23,10,20,".
		return new ByteString("TB23," + position1).add("," + position2).add(TERMINATOR);
	}
	
	/**
	 * Returns the TB24 command.
	 * This command indicates where the 1st mark and second mark should be located on the media
	 * @param rightMarks1 The number of search attempts from the right edge of the media (position angle computed using this mark)
	 * @param rightMarks2 The number of search attempts from the right edge of the media (position angle computed using this mark)
	 * @return ByteString containing the command
	 */
	public static ByteString Perform4MarkDetection(int rightMarks1, int rightMarks2)
	{
		return new ByteString("TB24," + rightMarks1).add("," + rightMarks2).add(TERMINATOR);
	}
	
	/**
	 * Returns the J command; This command sets the state of the relevant object set with respect to it's render order in the condition block
	 * @param state An integer value indicating the state of the object
	 * @return ByteString containing the command
	 */
	public static ByteString Condition(int state)
	{
		return new ByteString("J" + state).add(TERMINATOR);
	}
	
	/**
	 * Returns the ! command; This command sets the speed at which the cutter should cut
	 * @param value The speed in centimeters/second
	 * @return ByteString containing the command
	 */
	public static ByteString Speed(int value)
	{
		// Values under 10 get an extra zero, so the number after "!1" is always at least two
		// digits. For example, 5 becomes "!105," and 25 becomes "!125,". Negative values fall into
		// the first branch, so -3 becomes "!10-3,".
		if(value < 10)
			return new ByteString("!10" + value).add(TERMINATOR);
		else
			return new ByteString("!1" + value).add(TERMINATOR);
	}

	/**
	 * Returns the * command; This command sets the acceleration and cutting force of the signcutter
	 * @param acceleration The acceleration of the signcutter in m/s
	 * @param cuttingForce The cutting force of the signcutter in grams 
	 * @return ByteString containing the command
	 */
	public static ByteString AccelerationAndForce(int acceleration, int cuttingForce)
	{
		// Acceleration comes before force. For example, (2, 150) yields "*2,150,".
		return new ByteString("*" + acceleration + "," + cuttingForce).add(TERMINATOR);
	}
	
	/**
	 * Returns the & command; This command sets the factor values
	 * @param one The first value
	 * @param two The second value
	 * @param three The third value
	 * @return ByteString containing the command
	 */
	public static ByteString Factor(int one, int two, int three)
	{
		// The three factors are written in argument order, separated by commas.
		return new ByteString("&" + one + "," + two + "," + three).add(TERMINATOR);
	}
	
	/**
	 * Returns the ^ command; This command sets the offset
	 * @param x The x-axis value
	 * @param y The y-axis value
	 * @return ByteString containing the command
	 */
	public static ByteString Offset(int x, int y)
	{
		return new ByteString("^" + x + "," + y).add(TERMINATOR);
	}

}
