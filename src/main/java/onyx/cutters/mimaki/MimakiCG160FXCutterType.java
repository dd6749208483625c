package onyx.cutters.mimaki;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;

/** A class which defines a MimakiType. This class is responsible for 
 * defining which drivers and settings dlogs need to be used. 
 */
public class MimakiCG160FXCutterType extends AbstractCutterType {
	
    public MimakiCG160FXCutterType() {
		super("MIMAKI_CG160FX");
	}

    public String getModelName() {return MimakiCutter.getString("mimaki_cg_160fx");}
	
	/** Creates a custom CutterConstraints to manage the each 
	 * mimaki's size constraints. */
	public CutterConstraints createCutterConstraints(String preferenceRoot) {
	    // Uses the shared Mimaki constraints; this type does not override getPortNum.
	    return new MimakiCutterConstraints();
	}
	
	public String getPShopID() {return "Mimaki Cutter";}
	
	protected ICutter createNewCutter(String name, File pNode) {
	    return new MimakiCutter(name, pNode, this);
	}
}
