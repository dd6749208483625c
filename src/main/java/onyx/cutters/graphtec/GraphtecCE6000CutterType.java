package onyx.cutters.graphtec;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;

/**
 * Graphtec CE6000 cutter type.
 */
public class GraphtecCE6000CutterType extends AbstractCutterType {

	public GraphtecCE6000CutterType() {
		// This identifier must stay distinct from the other Graphtec types, since each model
		// passes its own.
		super("GRAPHTEC_CE6000");
	}

	public String getModelName() {
		return "Graphtec CE6000";
	}

	
	/**
	 * Creates the cutter constraints for this cutter type.
	 * 
	 * @param cutterName
	 * @return
	 */
	public CutterConstraints createCutterConstraints(String cutterName) {
		// The cutter name is ignored; every Graphtec model here shares the same constraints class.
		return new GraphtecCutterConstraints();
	}
	
	/**
	 * Returns the PShop cutter ID prefix for the Graphtec cutter.
	 */
	public String getPShopID() {
		return "Graphtec Cutter";
	}


	public int getPortNum() {
		// Fixed network port used for this model's connection.
		return 9100;
	}

	
	/**
	 * Creates and returns a GraphtecFC8600Cutter instance.
	 * 
	 */
	protected ICutter createNewCutter(String cutterName, File workingDirectory) {
		// Unlike the CE3000 and CE5000 types, this model is driven by the FC8600 cutter class.
		return new GraphtecFC8600Cutter(cutterName, workingDirectory, this);
	}
}
