/*
 * Describes one cutter model to the framework. The superclass gets the type key, the getters
 * return fixed display and ID strings, and each new cutter is a GCCCutter tied to this type.
 */
package onyx.cutters.gcc;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;

public class GCCCutterType extends AbstractCutterType {

	public GCCCutterType() {
		super("GCC_JAGUAR");
	}

	public String getModelName() {
		return "GCC Jaguar IV";
	}

	public CutterConstraints createCutterConstraints(String port) {
		return new GCCCutterConstraints();
	}

	public String getPShopID() {
		return "GCC Jaguar Cutter";
	}

	protected ICutter createNewCutter(String name, File workingDir) {
		return new GCCCutter(name, workingDir, this);
	}

}
