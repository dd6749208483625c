package onyx.cutters.roland;

import java.awt.Dimension;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutter.CutterRegistrationMark;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

/**
 * A 12.5mm registration mark for use with a Roland cutter.
 * 
 */
public class Roland125mmRegistrationMark extends CutterRegistrationMark
{
	/**
	 * Creates a new registration mark object.
	 */
	public Roland125mmRegistrationMark()
	{
		// At 2880 dpi, 1417 pixels is about 12.5 mm (1417 / 2880 × 25.4 ≈ 12.5).
		super("resources/roland_12_5mm.tiff", new ImageDimension(new Resolution(2880.0, 2880.0), new java.awt.Dimension(1417,1417)), false);
	}

	public CutFile getCutData()
	{
		CutFile d = new CutFile();
		// The cut point is at 625, 625, half of the 12.5 mm size, as in the 10 mm mark at 500,
		// 500.
		d.addRegistrationMark(new CutRegMark(625, 625, "onyx"));
		return d;
	}
}
