/*
 * Describes another cutter model with its own type key and its own PShop ID string. It ignores the
 * port when building GCCCutterConstraints and creates GCCCutter instances tied to this type.
 */
package onyx.cutters.gcc;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;

public class GCCJaguarVCutterType extends AbstractCutterType {

	public GCCJaguarVCutterType() {
		super("GCC_JAGUAR_V");
	}

	public String getModelName() {
		return "GCC Jaguar V";
	}

	public CutterConstraints createCutterConstraints(String port) {
		return new GCCCutterConstraints();
	}

	public String getPShopID() {
		return "GCC Jaguar V Cutter";
	}

	protected ICutter createNewCutter(String name, File workingDir) {
		return new GCCCutter(name, workingDir, this);
	}

}
