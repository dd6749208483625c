/*
 * Describes another cutter model. Each new cutter is a GCCCutter tied to this type, and the port
 * is ignored when building constraints. getPShopID returns the same string as GCCCutterType.
 */
package onyx.cutters.gcc;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;

public class GCCExpertCutterType extends AbstractCutterType {

	public GCCExpertCutterType() {
		super("GCC_EXPERT");
	}

	public String getModelName() {
		return "GCC Expert 24 LX";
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
