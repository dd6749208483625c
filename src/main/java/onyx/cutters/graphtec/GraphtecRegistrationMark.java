/*
 * Describes one registration mark image for a Graphtec table cutter and the single cut point
 * placed on it. The constructor picks the image file from the mark's position type and sizes it at
 * a 2880 by 2880 resolution. getCutData then returns a CutFile holding one CutRegMark named Onyx
 * inside that size.
 */
package onyx.cutters.graphtec;

import java.awt.Dimension;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutter.CutterRegistrationMark;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.UnitConvert;

public class GraphtecRegistrationMark extends CutterRegistrationMark {
	/**
	 * Four corner marks and four marks centred on an edge.
	 */
	public static enum Type {
		TOP_LEFT,
		TOP_RIGHT,
		BOTTOM_LEFT,
		BOTTOM_RIGHT,
		TOP,
		RIGHT,
		BOTTOM,
		LEFT
	}
	
	/**
	 * Kept as a whole number; half of it is the inset of the cut point from the mark's edges.
	 */
	private static final int MARK_THICKNESS = UnitConvert.inches2mm(.03);

	public final Type markType;
	
	public GraphtecRegistrationMark(Type markType, int width, int height) {
		super(getMarkFilename(markType), 
				new ImageDimension(
						new Resolution(2880, 2880), 
						new Dimension(width, height)), 
				false);
		this.markType = markType;
	}
	
	private static String getMarkFilename(Type markType) {
		String filename = "resources/";
		switch(markType) {
		case TOP_LEFT: filename += "topleft.tiff"; break;
		case TOP_RIGHT: filename += "topright.tiff"; break;
		case BOTTOM_LEFT: filename += "bottomleft.tiff"; break;
		case BOTTOM_RIGHT: filename += "bottomright.tiff"; break;
		case TOP: filename += "top.tiff"; break;
		case RIGHT: filename += "right.tiff"; break;
		case LEFT: filename += "left.tiff"; break;
		case BOTTOM: filename += "bottom.tiff"; break;
		}
		
		return filename;
	}
	
	@Override
	public CutFile getCutData() {
		int x, y;
		// The point sits half a mark thickness in from each edge the mark touches, and at the
		// middle of the free axis for edge marks; TOP in a 1000 by 600 mark gives x = 500 and y =
		// off. Integer division rounds odd sizes down.
		int off = (int)(MARK_THICKNESS / 2.0);
		Dimension size = getSize();
		switch(markType) {
		case TOP_LEFT:
			x = off; 
			y = off; break;
		case TOP_RIGHT: 
			x = size.width - off; 
			y = off; break;
		case BOTTOM_LEFT: 
			x = off; 
			y = size.height - off; break;
		case BOTTOM_RIGHT:
			x = size.width - off; 
			y = size.height - off; break;
		case TOP: 
			x = size.width / 2; 
			y = off; break;
		case RIGHT: 
			x = size.width - off; 
			y = size.height / 2; break;
		case LEFT:
			x = off; 
			y = size.height / 2; break;
		case BOTTOM:
			x = size.width / 2; 
			y = size.height - off; break;
		default:
			x = 0; 
			y = 0; break;
		}
		CutFile cutfile = new CutFile();
		CutRegMark regMark = new CutRegMark(x, y, "Onyx");
		cutfile.addRegistrationMark(regMark);
		return cutfile;
	}

}
