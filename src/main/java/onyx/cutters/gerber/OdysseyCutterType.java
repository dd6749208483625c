/*
 * Registers the Odyssey model under its type key, gives its display and shop-ID names, and creates
 * OdysseyCutter and OdysseyCutterConstraints instances for it.
 */
package onyx.cutters.gerber;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;

public class OdysseyCutterType extends AbstractCutterType {

	public OdysseyCutterType() {
		super("GERBER_ODYSSEY");
	}

	public String getModelName() {
		return "Gerber Odyssey";
	}
	
	/**
	 * The code argument is ignored, and each call returns new constraints.
	 */
	public CutterConstraints createCutterConstraints(String ncCode) {
		return new OdysseyCutterConstraints();
	}
	
	public String getPShopID() {
                return "Gerber Odyssey";
	}
	
    protected ICutter createNewCutter(String name, File configPath){
        return new OdysseyCutter(name, configPath, this);
    }

}
