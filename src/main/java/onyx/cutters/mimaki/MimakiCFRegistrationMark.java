package onyx.cutters.mimaki;

import java.awt.Dimension;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutter.CutterRegistrationMark;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

/** A registration mark for the Mimaki CF, placed at one of the four corners. */
public class MimakiCFRegistrationMark extends CutterRegistrationMark {

    /** The corners a registration mark can be placed at. */
    public enum MimakiMarkCorner {
	TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
    };

    private MimakiMarkCorner corner;

    public MimakiCFRegistrationMark(MimakiMarkCorner corner) {
	// The mark image is 1474 by 1474 pixels at 2880 dpi on each axis.
	super(getMarkFilename(corner), new ImageDimension(new Resolution(2880.0, 2880.0), new Dimension(1474,1474)), false);
	this.corner = corner;
    }

    private static String getMarkFilename(MimakiMarkCorner corner) {
	String fileName = "resources/mimaki_";
	switch (corner) {
	case TOP_LEFT: fileName += "TL.tiff"; break;
	case TOP_RIGHT: fileName += "TR.tiff"; break;
	case BOTTOM_LEFT: fileName += "BL.tiff"; break;
	case BOTTOM_RIGHT: fileName += "BR.tiff"; break;
	}
	return fileName;
    }

    public CutFile getCutData() {
	CutFile file = new CutFile();
	int x = 0;
	int y = 0;
	// Each mark point sits 16 units in from its corner of a 1300-unit square, so the far corners
	// are at 1284.
	int offset = 16; //coordinates for x,y point along path in cut file coordinates
	int keepOut = 1300;

	switch (corner) {
	case TOP_LEFT:
	    x = offset;
	    y = offset;
	    break;
	case TOP_RIGHT:
	    x = keepOut - offset;
	    y = offset;
	    break;
	case BOTTOM_LEFT:
	    x = offset;
	    y = keepOut - offset;
	    break;
	case BOTTOM_RIGHT:
	    x = keepOut - offset;
	    y = keepOut - offset;
	    break;
	}

	file.addRegistrationMark(new CutRegMark(x, y, "Onyx"));
	return file;
    }
}
