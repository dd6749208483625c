/*
 * Describes one of four Mimaki registration marks: the corner picks the TIFF image passed to the
 * parent class and the position of the single mark in the cut data. getCutData places that mark 16
 * pixels in from its corner of a 1300-pixel square board.
 */
package onyx.cutters.mimaki;

import java.awt.Dimension;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutter.CutterRegistrationMark;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

public class MimakiRegistrationMark extends CutterRegistrationMark
{
	public enum MimakiMarkCorner {TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT};
	private MimakiMarkCorner corner;
	
	public MimakiRegistrationMark(MimakiMarkCorner pos) {
		super(getMarkFilename(pos), new ImageDimension(new Resolution(2880.0, 2880.0),
				new Dimension(1474, 1474)), false);
		corner = pos;
	}
	
	/**
	 * Builds the image path from the corner, e.g. TOP_RIGHT gives resources/mimaki_TR.tiff.
	 */
	private static String getMarkFilename(MimakiMarkCorner pos) {
		String name = "resources/"+"mimaki_";
		
		switch (pos) {
		case TOP_LEFT:  name += "TL.tiff"; break;
		case TOP_RIGHT:  name += "TR.tiff"; break;
		case BOTTOM_LEFT:  name += "BL.tiff"; break;
		case BOTTOM_RIGHT:  name += "BR.tiff"; break;
		}
		
		return name;
	}

	public CutFile getCutData() {	
		CutFile cutFile = new CutFile();	
      int xOffset = 0;
      int yOffset = 0;
      int margin = 16;
      // TODO: Make a constant somewhere that shows the expected Mimaki board length
      int board = 1300; //In pixels

		// Far edges sit at board minus margin, e.g. BOTTOM_LEFT yields (16, 1284) and BOTTOM_RIGHT
		// (1284, 1284).
		switch (corner) {
		case TOP_LEFT:  //Mimaki TL
         xOffset =  margin;
         yOffset =  margin;
			break;
		case TOP_RIGHT: //Mimaki TR
			xOffset = board - margin; //width of mimaki board
			yOffset = margin;
			break;
		case BOTTOM_LEFT: //Mimaki LL
         xOffset = margin;
         yOffset = board - margin;
			break;
		case BOTTOM_RIGHT:  //Mimaki LR
         xOffset = board - margin;
         yOffset = board - margin;
			break;
		}

      cutFile.addRegistrationMark(new CutRegMark(xOffset, yOffset, "Onyx"));
		return cutFile;
	}
}
