/*
 * Defines this cutter's registration mark as a TIFF image at a resolution of 2880 by 2880, sized
 * 1440 by 1440. Its cut data holds a single mark placed at half the width and half the height.
 */
package onyx.cutters.mutoh.sc;

import java.awt.Dimension;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutter.CutterRegistrationMark;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

/**
 * 
 * Mutoh Specific registration mark.
 *
 */
public class SCSeriesRegistrationMark extends CutterRegistrationMark {
	
	protected SCSeriesRegistrationMark() {
		super("resources/mutoh_sc_2880.tiff", 
				new ImageDimension(new Resolution(2880.0,2880.0), new Dimension(1440,1440)), 
				false);
	}

	@Override
	public CutFile getCutData() {
		CutFile f = new CutFile();
		// Shifting right by one halves each side; with a size of 1440 by 1440, the mark goes to
		// (720, 720).
		f.addRegistrationMark(new CutRegMark(super.getSize().width >> 1, super.getSize().height >> 1, "onyx"));
		return f;
	}
	
}
