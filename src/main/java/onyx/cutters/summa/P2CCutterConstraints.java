package onyx.cutters.summa;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

import onyx.core.cutfile.CutFile;
import onyx.core.cutter.CutterConstraints;
import onyx.core.process.IRipable;
import onyx.framework.utils.UnitConvert;

public class P2CCutterConstraints extends CutterConstraints
{
	/**
	 * Marks and the clear space around them are sized in millimetres from inch measures; the space
	 * is four mark widths.
	 */
	private static final int MARK_WIDTH = UnitConvert.inches2mm(0.25);
	private static final int MARK_HEIGHT = UnitConvert.inches2mm(0.25);

	private static final int spaceAroundMark = MARK_WIDTH * 4;

	private static final SummaRegistrationMark mark;
	private static final NumberedRegistrationMark numberMark;

	static
	{
		mark = new SummaRegistrationMark();
		numberMark = new NumberedRegistrationMark();
	}

	private static final int DESIRED_MARK_Y_DISTANCE = 40000;

	public P2CCutterConstraints()
	{
		// The last four margins leave room for a mark plus its surrounding space on each side of
		// the cut area.
		super(200 * 10, 800 * 10, 200 * 10, 200 * 10,
						spaceAroundMark + MARK_HEIGHT, spaceAroundMark + MARK_HEIGHT,
						spaceAroundMark + MARK_WIDTH, spaceAroundMark + MARK_WIDTH);
	}

	public Collection<IRipable> getRipables()
	{
		final LinkedList<IRipable> ripables = new LinkedList<IRipable>();
		ripables.add(mark);
		ripables.add(numberMark);
		return ripables;
	}

	public Collection<CutterMarkToPlace> getMarks(final Rectangle units, final Rectangle numberBox,
		final CutFile cutFile)
	{
		final int markX = units.x - spaceAroundMark - MARK_WIDTH;
		final int markX2 = units.x + units.width + spaceAroundMark;
		final int markY = units.y - spaceAroundMark - MARK_HEIGHT;
		final int markY2 = units.y + units.height + spaceAroundMark;

		final int markPairs;
		// Short jobs get just the two corner pairs; taller ones get one more pair than the number
		// of 40000-unit spans. Example: a span of 90000 gives ceil(2.25)+1 = 4 pairs.
		if(units.height < DESIRED_MARK_Y_DISTANCE)
		{
			markPairs = 2;
		}
		else
		{
			markPairs = (int) Math.ceil(((double) markY2 - markY) / DESIRED_MARK_Y_DISTANCE) + 1;
		}

		// Divides the span between the first and last top edges, so the last mark's top edge lands on markY2 and
		// the whole mark stays inside the bottom margin; markPairs is at least 2, so there is no division
		// by zero.
		final int spacing = (markY2 - markY) / (markPairs - 1);

		// Capacity is two marks per pair, one on the left side and one on the right.
		final ArrayList<CutterMarkToPlace> marks = new ArrayList<CutterMarkToPlace>(markPairs << 1);
		for(int i = 0; i < markPairs; i++)
		{
			marks.add(new CutterMarkToPlace(mark, markX, markY + spacing * i));
			marks.add(new CutterMarkToPlace(mark, markX2, markY + spacing * i));
		}

		// place the number mark to the right of the top left mark if the number box is wide enough
		if(numberBox.width >= MARK_WIDTH)
		{
			// Placed on the top row, beside the top-left mark with one spacing gap between them.
			marks.add(new CutterMarkToPlace(numberMark, markX + MARK_WIDTH + spaceAroundMark, markY));
		}

		return marks;
	}
}
