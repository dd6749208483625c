package onyx.cutters.mimaki;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;

/** A class which defines a MimakiType. This class is responsible for
 * defining which drivers and settings dlogs need to be used.
 */
public class MimakiCG60SRCutterType extends AbstractCutterType {

    public MimakiCG60SRCutterType() {
	super("MIMAKI_CG60SR");
    }

    public String getModelName() {return MimakiCutter.getString("mimaki_cg_60sr");}

    /** Creates a custom CutterConstraints to manage the each
     * mimaki's size constraints. */
    public CutterConstraints createCutterConstraints(String preferenceRoot) {
	return new MimakiCutterConstraints();
    }

    public String getPShopID() {return "Mimaki Cutter";}

    /**
     * Uses port 11110, shared with the other SR types and the CG75FX.
     */
    public int getPortNum() {return 11110;}


	protected ICutter createNewCutter(String name, File pNode) {
	    return new MimakiCutter(name, pNode, this);
	}
}
