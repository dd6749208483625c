package onyx.cutters.mimaki;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;

/** A class which defines a MimakiType. This class is responsible for
 * defining which drivers and settings dlogs need to be used.
 */
public class MimakiCG100SRCutterType extends AbstractCutterType {

    public MimakiCG100SRCutterType() {
	super("MIMAKI_CG100SR");
    }

    public String getModelName() {return MimakiCutter.getString("mimaki_cg_100sr");}

    /** Creates a custom CutterConstraints to manage the each
     * mimaki's size constraints. */
    public CutterConstraints createCutterConstraints(String preferenceRoot) {
	// Unlike the CF type, this model uses the shared Mimaki constraints.
	return new MimakiCutterConstraints();
    }

    public String getPShopID() {return "Mimaki Cutter";}

    /**
     * This model reports port 11110; the CG130FX, CG160FX and CG160NB types do not override
     * getPortNum.
     */
    public int getPortNum() {return 11110;}

    protected ICutter createNewCutter(String name, File pNode) {
	return new MimakiCutter(name, pNode, this);
    }
}
