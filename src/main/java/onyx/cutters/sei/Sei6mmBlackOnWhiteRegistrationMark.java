package onyx.cutters.sei;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutter.CutterRegistrationMark;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

/**
 * A black 6 mm mark on white, the mark the Sei cutters' sensor reads.
 */
public class Sei6mmBlackOnWhiteRegistrationMark extends CutterRegistrationMark
{
	public Sei6mmBlackOnWhiteRegistrationMark()
	{
		// 680 pixels at 2880 dpi is about 6 mm.
		super("resources/sei_6mm_black_on_white.tiff", new ImageDimension(new Resolution(2880.0, 2880.0), new java.awt.Dimension(680, 680)), false);
	}

	/**
	 * Each call builds a new cut file holding only the one registration point and no cut paths, so
	 * a caller adding to it changes no other copy.
	 */
	public CutFile getCutData()
	{
		CutFile d = new CutFile();
		// The cut point is the centre of the 6 mm (600 unit) mark.
		d.addRegistrationMark(new CutRegMark(300, 300, "onyx"));
		return d;
	}
}
