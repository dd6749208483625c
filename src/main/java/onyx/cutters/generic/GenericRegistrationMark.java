/*
 * Registration mark backed by the generic_mark.tiff resource, 1134 by 1134 pixels at 2880
 * resolution on both axes.
 */
package onyx.cutters.generic;

import java.awt.Dimension;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutRegMark;
import onyx.core.page.RegistrationMark;
import onyx.core.requests.IServiceRequestModifier;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

public class GenericRegistrationMark extends RegistrationMark
{
	public GenericRegistrationMark(IServiceRequestModifier modifier)
	{
		super("resources/generic_mark.tiff",new ImageDimension(new Resolution(2880.0,2880.0),new Dimension(1134,1134)),
			  modifier);
	}

	public CutFile getCutData()
	{
		CutFile cutFile = new CutFile();
		
		// A single mark at (500, 500) tagged "onyx"; each call builds a new CutFile.
		cutFile.addRegistrationMark(new CutRegMark(500, 500, "onyx"));
		 
		return cutFile;
	}

}
