package onyx.cutters.ioline;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.LinkedList;

import onyx.core.cutfile.CutFile;
import onyx.core.cutter.CutterConstraints;
import onyx.core.process.IRipable;
import onyx.framework.utils.UnitConvert;

/**
 * An Iolinecutter has these constraints.
 *
 */
public class IolineCutterConstraints
	  extends CutterConstraints
{

	private static final int MARK_WIDTH = 1000;
	private static final int MARK_HEIGHT = 1000;
	/**
	 * One inch is converted to millimetres, so the unit for these sizes is millimetres.
	 */
	private static final int spaceAroundMark = UnitConvert.inches2mm( 1.0 );

	private static final IolineRegistrationMark mark = new IolineRegistrationMark();

	/**
	 * Generates standard default constraints for the iOline.
	 */
	public IolineCutterConstraints()
	{
		// The superclass receives mark sizes that include the space around the mark. With about 25
		// mm of space, the width is 1000 + 2*25 = 1050.
		super( MARK_WIDTH + 2*spaceAroundMark,
			MARK_HEIGHT + 3*spaceAroundMark,
			MARK_WIDTH + 2*spaceAroundMark,
			MARK_HEIGHT + 2*spaceAroundMark,
			0, // left margin
			0, // right margin
			0, // top margin
			0 );  // bottom margin
	}

	
	// FIELDS AND METHODS ****************************************************

	/**
	 * The iOline supports the registration mark.
	 */
	public Collection<IRipable> getRipables()
	{
		LinkedList<IRipable> ripables = new LinkedList<IRipable>();
		ripables.add( mark );
		return ripables;
	}

	/**
	* Returns the corner registration marks appropriate for a file of the
	* desired bounds.
	*
	* @param bounds what we want
	* @param cutter what we have
	*/
	public Collection<CutterMarkToPlace> getMarks( Rectangle cutter, 
		Rectangle bounds, CutFile file )
	{
		LinkedList<CutterMarkToPlace> marks = new LinkedList<CutterMarkToPlace>();
		// Positions use the mark's own size, not the MARK_WIDTH or MARK_HEIGHT constants.
		Dimension markSize = mark.getSize();

		// NOTE: I do not move marks to avoid pressure sensors at the
		// moment.

		// first one just goes to the spaceAroundMark away from
		// the top left corner
		int nextX = cutter.x - ( markSize.width + spaceAroundMark );
		int nextY = cutter.y - ( markSize.height + spaceAroundMark );
		marks.add( new CutterMarkToPlace( mark, nextX, nextY ) );

		// top right
		nextX = cutter.x + cutter.width + spaceAroundMark;
		marks.add( new CutterMarkToPlace( mark, nextX, nextY ) );

		// bottom left
		nextX = cutter.x - ( markSize.width + spaceAroundMark );
		nextY = cutter.y + cutter.height + spaceAroundMark;
		marks.add( new CutterMarkToPlace( mark, nextX, nextY ) );

		// bottom right
		nextX = cutter.x + cutter.width + spaceAroundMark;
		marks.add( new CutterMarkToPlace( mark, nextX, nextY ) );

		return marks;
	}

}
