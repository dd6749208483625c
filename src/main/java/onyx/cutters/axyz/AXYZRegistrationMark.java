package onyx.cutters.axyz;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutter.CutterRegistrationMark;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

/**
 * The 10 mm mark the AXYZ router's camera finds; it fills the 1000-unit gutter the constraints
 * keep above and left of the job.
 */
public class AXYZRegistrationMark extends CutterRegistrationMark
{
	public AXYZRegistrationMark()
	{
		// 1134 pixels at 2880 dpi is about 10 mm.
		super("resources/axyz_mark.tiff", new ImageDimension(new Resolution(2880.0, 2880.0), new java.awt.Dimension(1134, 1134)), false);
	}

	/**
	 * Each call returns a new CutFile holding only this one registration mark.
	 */
	public CutFile getCutData()
	{
		CutFile d = new CutFile();
		// The cut point is the centre of the mark.
		d.addRegistrationMark(new CutRegMark(500, 500, "onyx"));
		return d;
	}
}
