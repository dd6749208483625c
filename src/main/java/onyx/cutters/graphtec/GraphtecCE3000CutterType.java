package onyx.cutters.graphtec;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;

/**
 * Graphtec CE3000 cutter type.
 */
public class GraphtecCE3000CutterType extends AbstractCutterType {

	public GraphtecCE3000CutterType() {
		// This identifier must stay distinct from the other Graphtec types, since each model
		// passes its own.
		super("GRAPHTEC_CE3000");
	}

	public String getModelName() {
		return "Graphtec CE3000";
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
	 * Creates and returns a Graphtec Cutter instance.
	 * 
	 */
	protected ICutter createNewCutter(String cutterName, File workingDirectory) {
		return new GraphtecCutter(cutterName, workingDirectory, this);
	}
}
