package onyx.cutters.mimaki;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;

/** A class which defines a MimakiType. This class is responsible for
 * defining which drivers and settings dlogs need to be used.
 * 
 * This is the main driver for MimakiCF Cutter
 */
public class MimakiCFCutterType extends AbstractCutterType {
	
    /**
     * This identifier string is passed to the base cutter type.
     */
    public MimakiCFCutterType() {
		super("MIMAKI_CF");
	}

	public String getModelName() {return "Mimaki CF";}
	
	/** Creates a custom CutterConstraints to manage the each 
	 * mimaki's size constraints. */
	public CutterConstraints createCutterConstraints(String preferenceRoot) {
	    // Uses MimakiCFCutterConstraints rather than the MimakiCutterConstraints used by the CG
	    // types.
	    return new MimakiCFCutterConstraints();
	}
	
	public String getPShopID() {return "Mimaki CF";}
	
	protected ICutter createNewCutter(String name, File pNode) {
	    // The CF model uses MimakiCFCutter, while the CG types create MimakiCutter.
	    return new MimakiCFCutter(name, pNode, this);
	}
}
