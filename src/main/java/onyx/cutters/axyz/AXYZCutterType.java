/*
 * Registers the cutter model under the name "AXYZ" and acts as its factory, returning fixed model
 * and identifier strings, new constraints and new AXYZCutter instances linked to this type.
 */
package onyx.cutters.axyz;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;

public class AXYZCutterType extends AbstractCutterType {

	public AXYZCutterType() {
		super("AXYZ");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see onyx.core.cutter.AbstractCutterType#getModelName()
	 */
	public String getModelName() {
		return "AXYZ";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see onyx.core.cutter.AbstractCutterType#createCutterConstraints(java.lang.String)
	 */
	public CutterConstraints createCutterConstraints(String name) {
		// Every name gets the same kind of constraints, created fresh on each call.
		return new AXYZCutterConstraints();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see onyx.core.cutter.AbstractCutterType#getPShopID()
	 */
	public String getPShopID() {
		return "AXYZ Cutter";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see onyx.core.cutter.AbstractCutterType#createNewCutter(java.lang.String,
	 *      java.io.File)
	 */
	protected ICutter createNewCutter(String name, File dir) {
		// Passes this type so each new cutter is linked back to it.
		return new AXYZCutter(name, dir, this);
	}

}
