/*
 * Supplies cutter constraints that surround the design with four corner registration marks and
 * place no barcodes. The margins are given to the superclass in millimetres, converted from 1.5,
 * 2.0, 1.25 and 1.0 inches. The four marks are static and shared by every instance.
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

/**
 * Cutter constraints without barcodes
 */
public class MimakiCutterConstraintsNB extends CutterConstraints {

	private static final MimakiRegistrationMark mark_tl = new MimakiRegistrationMark(MimakiRegistrationMark.MimakiMarkCorner.TOP_LEFT);
	private static final MimakiRegistrationMark mark_tr = new MimakiRegistrationMark(MimakiRegistrationMark.MimakiMarkCorner.TOP_RIGHT);
	private static final MimakiRegistrationMark mark_bl = new MimakiRegistrationMark(MimakiRegistrationMark.MimakiMarkCorner.BOTTOM_LEFT);
	private static final MimakiRegistrationMark mark_br = new MimakiRegistrationMark(MimakiRegistrationMark.MimakiMarkCorner.BOTTOM_RIGHT);
	
	public MimakiCutterConstraintsNB() {		
		super(UnitConvert.inches2mm(1.5), UnitConvert.inches2mm(2.0),
			  UnitConvert.inches2mm(1.25), UnitConvert.inches2mm(1.0),
			  1300,1300,1300,1300);
	}

	public Collection<IRipable> getRipables() {
		LinkedList<IRipable> ll = new LinkedList<IRipable>();
		
		ll.add(mark_tl);
		ll.add(mark_tr);
		ll.add(mark_bl);
		ll.add(mark_br);
		
		return ll;
	}
	
	public Collection<CutterMarkToPlace> getMarks(Rectangle marginRect, Rectangle printableRect, CutFile cutFile) {
		LinkedList<CutterMarkToPlace> ll = new LinkedList<CutterMarkToPlace>();
		
		// All four placements use the top-left mark's size.
		Dimension markSize = mark_tl.getSize();

		// Each mark sits outside its margin corner and touches it. With margin x=100, y=200,
		// w=1000, h=500 and 50×50 marks, the marks go at (50,150), (1100,150), (50,700) and
		// (1100,700).
		ll.add(new CutterMarkToPlace(mark_tl, marginRect.x - markSize.width, marginRect.y - markSize.height));
		ll.add(new CutterMarkToPlace(mark_tr, marginRect.x + marginRect.width, marginRect.y - markSize.height));
		ll.add(new CutterMarkToPlace(mark_bl, marginRect.x - markSize.width, marginRect.y + marginRect.height));
		ll.add(new CutterMarkToPlace(mark_br, marginRect.x + marginRect.width, marginRect.y + marginRect.height));
		
		return ll;
	}
}
