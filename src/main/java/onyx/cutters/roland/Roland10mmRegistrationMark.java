/*
 * Describes a 10 mm Roland registration mark: the TIFF image, its print size and resolution, and
 * the cut data that places one mark.
 */
package onyx.cutters.roland;

import java.awt.Dimension;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutter.CutterRegistrationMark;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

public class Roland10mmRegistrationMark extends CutterRegistrationMark
{
	public Roland10mmRegistrationMark()
	{
		// 1134 pixels at 2880 per inch is about 0.394 inch, or 10.0 mm, on each side.
		super("resources/roland_10mm.tiff", new ImageDimension(new Resolution(2880.0, 2880.0), new java.awt.Dimension(1134, 1134)), false);
	}

	public CutFile getCutData()
	{
		CutFile d = new CutFile();
		d.addRegistrationMark(new CutRegMark(500, 500, "onyx"));
		return d;
	}
}
