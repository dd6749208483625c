/*
 * Defines a generic registration mark from a TIFF resource and gives cut data for it.
 */
package onyx.cutters.generichpgl;

import java.awt.Dimension;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutter.CutterRegistrationMark;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

public class GenericHPGLRegistrationMark extends CutterRegistrationMark {
    
    public GenericHPGLRegistrationMark() {
        // At 2880 pixels per unit on both axes, 1134 pixels span 1134 / 2880 = 0.39375 units per
        // side.
        super("resources/generic_mark.tiff", new ImageDimension(new Resolution(2880.0, 2880.0), new Dimension(1134,1134)), false);
    }
    //returns a cut file holding a single registration mark.
    public CutFile getCutData() {
        CutFile c = new CutFile();
        c.addRegistrationMark(new CutRegMark(500,500, "onyx"));
        return c;
    }
    

}
