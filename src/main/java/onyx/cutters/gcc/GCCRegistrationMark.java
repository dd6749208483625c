/*
 * Models one registration mark as an image plus a single cut point. The constructor chooses an
 * image path from the mark type and sizes it at 2880 by 2880 resolution. getCutData combines the
 * type with getSize to place one CutRegMark at a corner, an edge midpoint or the origin.
 */
package onyx.cutters.gcc;

import java.awt.Dimension;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutter.CutterRegistrationMark;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.UnitConvert;

public class GCCRegistrationMark extends CutterRegistrationMark {

	/**
	 * Thickness of the mark line, 0.03 inch converted through inches2mm; getCutData uses half of
	 * it as the inset.
	 */
	private static final int MARK_THICKNESS = UnitConvert.inches2mm(0.03);

	public final Type markType;

	public GCCRegistrationMark(Type markType, int width, int height) {
		super(GCCRegistrationMark.getMarkFilename(markType),
				new ImageDimension(new Resolution(2880.0, 2880.0),
						new Dimension(width, height)), false);
		this.markType = markType;
	}

	/**
	 * Every Type constant has a case, so the default branch only leaves the bare folder prefix.
	 */
	private static String getMarkFilename(Type markType) {
		String selectCloseImage = "resources/";
		switch (markType) {
		case TOP_LEFT:
			selectCloseImage += "topleft.tiff";
			break;
		case TOP_RIGHT:
			selectCloseImage += "topright.tiff";
			break;
		case BOTTOM_LEFT:
			selectCloseImage += "bottomleft.tiff";
			break;
		case BOTTOM_RIGHT:
			selectCloseImage += "bottomright.tiff";
			break;
		case TOP:
			selectCloseImage += "top.tiff";
			break;
		case RIGHT:
			selectCloseImage += "right.tiff";
			break;
		case LEFT:
			selectCloseImage += "left.tiff";
			break;
		case BOTTOM:
			selectCloseImage += "bottom.tiff";
			break;
		default:
			break;
		}
		return selectCloseImage;
	}

	public CutFile getCutData() {
		// Insets the point by half the thickness, truncated, so that a thickness of 5 gives an
		// inset of 2 on both axes.
		int xInset = (int) (MARK_THICKNESS / 2.0);
		int yInset = xInset;

		int x;
		int y;

		// Edge types use half the size on the other axis; for example, a 400 by 200 mark of type
		// RIGHT lands at width minus inset and y 100.
		Dimension size = this.getSize();

		switch (markType) {
		case TOP_LEFT:
			x = xInset;
			y = yInset;
			break;
		case TOP_RIGHT:
			x = size.width - xInset;
			y = yInset;
			break;
		case BOTTOM_LEFT:
			x = xInset;
			y = size.height - yInset;
			break;
		case BOTTOM_RIGHT:
			x = size.width - xInset;
			y = size.height - yInset;
			break;
		case TOP:
			x = size.width / 2;
			y = yInset;
			break;
		case RIGHT:
			x = size.width - xInset;
			y = size.height / 2;
			break;
		case LEFT:
			x = xInset;
			y = size.height / 2;
			break;
		case BOTTOM:
			x = size.width / 2;
			y = size.height - yInset;
			break;
		default:
			x = y = 0;
			break;
		}

		CutFile cutFile = new CutFile();
		// The new CutFile holds only this mark, labelled with the fixed string shown.
		cutFile.addRegistrationMark(new CutRegMark(x, y, "Onyx"));

		return cutFile;
	}

	public static enum Type {
		TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, TOP, RIGHT, BOTTOM, LEFT
	}

}
