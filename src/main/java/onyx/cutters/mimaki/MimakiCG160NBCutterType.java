package onyx.cutters.mimaki;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;

/** A class which defines a MimakiType. This class is responsible for
 * defining which drivers and settings dlogs need to be used.
 */
public class MimakiCG160NBCutterType extends AbstractCutterType {
	
    public MimakiCG160NBCutterType() {
		super("MIMAKI_CG160NB");
	}

	/**
	 * The model name is a fixed string rather than a MimakiCutter.getString lookup like the other
	 * CG types.
	 */
	public String getModelName() {return "Mimaki CG-160NB";}
	
	/** Creates a custom CutterConstraints to manage the each 
	 * mimaki's size constraints. */
	public CutterConstraints createCutterConstraints(String preferenceRoot) {
	    // This is the only type here that uses the NB constraints.
	    return new MimakiCutterConstraintsNB();
	}
	
	public String getPShopID() {return "Mimaki Cutter";}
	
	protected ICutter createNewCutter(String name, File pNode) {
	    return new MimakiCutter(name, pNode, this);
	}
}
