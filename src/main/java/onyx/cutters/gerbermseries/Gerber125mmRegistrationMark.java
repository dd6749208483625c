/*
 * Supplies the Gerber M registration mark, drawn from a TIFF resource of 1417 by 1417 pixels at a
 * resolution of 2880 by 2880.
 */
package onyx.cutters.gerbermseries;

import java.awt.Dimension;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutter.CutterRegistrationMark;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

public class Gerber125mmRegistrationMark extends CutterRegistrationMark
{
	public Gerber125mmRegistrationMark()
	{
		// The final false is passed unchanged to CutterRegistrationMark.
		super( "resources/gerberM_12_5mm.tiff", new ImageDimension( new Resolution( 2880.0, 2880.0 ), new Dimension( 1417, 1417 ) ), false );
	}
	
	public CutFile getCutData()
	{
		CutFile snippet = new CutFile();
		// The cut data is a single registration mark at 625, 625.
		snippet.addRegistrationMark( new CutRegMark(625, 625, "onyx") );
		
		return snippet;
	}
}
