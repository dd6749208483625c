/*
 * Supplies the cutter's placement limits and four corner registration marks. The constructor
 * passes four inch measures, converted to millimetres, and four values of 1300 to the base class.
 * The four mark objects are static, so every instance shares them. getRipables lists them for
 * processing, and getMarks positions one copy at each corner of a given rectangle.
 */
package onyx.cutters.mimaki;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.LinkedList;

import onyx.core.cutfile.CutFile;
import onyx.core.cutter.CutterConstraints;
import onyx.core.process.IRipable;
import onyx.framework.utils.UnitConvert;

public class MimakiCFCutterConstraints extends CutterConstraints {
	
	/**
	 * Created once per class and reused by getRipables and getMarks.
	 */
	private static final MimakiCFRegistrationMark mark_tl = new MimakiCFRegistrationMark(MimakiCFRegistrationMark.MimakiMarkCorner.TOP_LEFT);
	private static final MimakiCFRegistrationMark mark_tr = new MimakiCFRegistrationMark(MimakiCFRegistrationMark.MimakiMarkCorner.TOP_RIGHT);
	private static final MimakiCFRegistrationMark mark_bl = new MimakiCFRegistrationMark(MimakiCFRegistrationMark.MimakiMarkCorner.BOTTOM_LEFT);
	private static final MimakiCFRegistrationMark mark_br = new MimakiCFRegistrationMark(MimakiCFRegistrationMark.MimakiMarkCorner.BOTTOM_RIGHT);

    public MimakiCFCutterConstraints() {
    	super(
    			UnitConvert.inches2mm(1.5),
    			UnitConvert.inches2mm(2.00),
    			UnitConvert.inches2mm(1.250),
    			UnitConvert.inches2mm(1.00),
    			1300, 1300,
    			1300, 1300);
   	}
    
    public Collection<IRipable> getRipables() {
		LinkedList<IRipable> list = new LinkedList<IRipable>();

		list.add(mark_tl);
		list.add(mark_tr);
		list.add(mark_bl);
		list.add(mark_br);
		
		return list;
	}
    
	// one mark outside each corner of the bounds
	public Collection<CutterMarkToPlace> getMarks(Rectangle bounds, Rectangle totalVectorBounds,
			CutFile cutFile) {


		LinkedList<CutterMarkToPlace> list = new LinkedList<CutterMarkToPlace>();

		// The top-left mark's size is used for all four corners, so this placement relies on the
		// marks sharing one size.
		Dimension d = mark_tl.getSize();
		

		// Example: bounds at (100,50) with size 400x300 and 20x20 marks give top-left (80,30),
		// top-right (500,30), bottom-left (80,350) and bottom-right (500,350); each mark meets its
		// corner without overlapping the bounds.
		list.add(new CutterMarkToPlace(mark_tl, bounds.x - d.width,  bounds.y - d.height));
		list.add(new CutterMarkToPlace(mark_tr, bounds.x + bounds.width,  bounds.y - d.height));
		list.add(new CutterMarkToPlace(mark_bl, bounds.x - d.width,  bounds.y + bounds.height));
		list.add(new CutterMarkToPlace(mark_br, bounds.x + bounds.width,  bounds.y + bounds.height));

		return list;
	}

}
