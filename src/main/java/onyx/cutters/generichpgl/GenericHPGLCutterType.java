/*
 * Registers the generic HPGL cutter model under the identifier GENERIC_HPGL and creates its
 * cutters and constraints.
 */
package onyx.cutters.generichpgl;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;

public class GenericHPGLCutterType
    extends AbstractCutterType
{

    public GenericHPGLCutterType() {
        super("GENERIC_HPGL");
    }

    public String getModelName(){
        return GenericHPGLCutter.getString("generic_hpgl_name");
    }

    public CutterConstraints createCutterConstraints(String deviceKey){
        // The device key is ignored, so every device gets the same constraints.
        return new GenericHPGLCutterConstraints();
    }

	public String getPShopID(){
		return "Generic Cutter";
	}

    protected ICutter createNewCutter(String name, File store){
        // The type passes itself, so each new cutter is tied to this model.
        return new GenericHPGLCutter(name, store, this);
    }

}
