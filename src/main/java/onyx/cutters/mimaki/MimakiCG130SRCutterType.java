package onyx.cutters.mimaki;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;

/** A class which defines a MimakiType. This class is responsible for 
 * defining which drivers and settings dlogs need to be used. 
 */
public class MimakiCG130SRCutterType extends AbstractCutterType {
	
    public MimakiCG130SRCutterType() {
		super("MIMAKI_CG130SR");
	}
	
   public String getModelName() {return MimakiCutter.getString("mimaki_cg_130sr");}
	
	/** Creates a custom CutterConstraints to manage the each 
	 * mimaki's size constraints. */
	public CutterConstraints createCutterConstraints(String preferenceRoot) {
	    return new MimakiCutterConstraints();
	}
	
	public String getPShopID() {return "Mimaki Cutter";}
	
	/**
	 * Uses port 11110, the same value as the CG100SR, CG60SR and CG75FX types.
	 */
	public int getPortNum() {return 11110;}
	
	protected ICutter createNewCutter(String name, File pNode) {
	    return new MimakiCutter(name, pNode, this);
	}
}
