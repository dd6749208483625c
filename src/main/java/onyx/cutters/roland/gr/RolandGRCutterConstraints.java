/*
 * Describes the layout limits for Roland GR cut files: a 250-unit margin on each side, room for a
 * registration mark, and four marks placed around the cut area. A single shared
 * RolandCAMM1ProRegistrationMark supplies the mark size passed to the superclass. The same
 * instance is returned by getRipables and placed by getMarks.
 */
package onyx.cutters.roland.gr;

import java.awt.Rectangle;
import java.util.Collection;
import java.util.LinkedList;

import onyx.core.cutfile.CutFile;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.CutterRegistrationMark;
import onyx.core.process.IRipable;
import onyx.cutters.roland.RolandCAMM1ProRegistrationMark;

public class RolandGRCutterConstraints extends CutterConstraints {

	private static final CutterRegistrationMark mark = new RolandCAMM1ProRegistrationMark();	
	
	private static final int TOP_MARGIN = 250;
	private static final int BOTTOM_MARGIN = 250;
	private static final int LEFT_MARGIN = 250; 
	private static final int RIGHT_MARGIN = 250;

	public RolandGRCutterConstraints() {
		super(RolandGRCutterConstraints.TOP_MARGIN, RolandGRCutterConstraints.BOTTOM_MARGIN, RolandGRCutterConstraints.LEFT_MARGIN, RolandGRCutterConstraints.RIGHT_MARGIN, 
					mark.getSize().height, mark.getSize().height, mark.getSize().width, mark.getSize().width);
	}
	
	@Override
	public Collection<IRipable> getRipables() {
		LinkedList<IRipable> result = new LinkedList<IRipable>();
		result.add(mark);
		return result;
	}

	@Override
	public Collection<CutterMarkToPlace> getMarks(Rectangle cutterExtentsPlusDrawableArea,Rectangle drawableArea, CutFile file) {
		// Marks sit outside cutterExtentsPlusDrawableArea. Take x=1000, y=2000, width 5000, height
		// 3000 and a 100 by 100 mark: the positions are (900,1900), (6000,1900), (900,5100) and
		// (6000,5100). The left marks shift one mark width left, the top marks one mark height up,
		// and the bottom marks one mark height below the bottom edge.
		int markWidth = mark.getSize().width;
		int markHeight = mark.getSize().height;
		
		LinkedList<CutterMarkToPlace> result = new LinkedList<CutterMarkToPlace>();
		
		//Left Top
		CutterMarkToPlace markToPlace1 = 
			new CutterConstraints.CutterMarkToPlace(mark, cutterExtentsPlusDrawableArea.x -markWidth , cutterExtentsPlusDrawableArea.y -markHeight);
		result.add(markToPlace1);
		
		//Right Top
		CutterMarkToPlace markToPlace2 = 
			new CutterConstraints.CutterMarkToPlace(mark, cutterExtentsPlusDrawableArea.x + cutterExtentsPlusDrawableArea.width, cutterExtentsPlusDrawableArea.y - markHeight);
		result.add(markToPlace2);
		
		//Left Bottom
		CutterMarkToPlace markToPlace3 = 
			new CutterConstraints.CutterMarkToPlace(mark, cutterExtentsPlusDrawableArea.x -markWidth , cutterExtentsPlusDrawableArea.y + cutterExtentsPlusDrawableArea.height +markHeight);
		result.add(markToPlace3);
		
		//Right Bottom
		CutterMarkToPlace markToPlace4 = 
			new CutterConstraints.CutterMarkToPlace(mark, cutterExtentsPlusDrawableArea.x + cutterExtentsPlusDrawableArea.width, cutterExtentsPlusDrawableArea.y + cutterExtentsPlusDrawableArea.height+markHeight);
		result.add(markToPlace4);
		
		return result;		
	}
}
