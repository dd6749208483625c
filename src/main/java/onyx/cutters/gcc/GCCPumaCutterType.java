/*
 * Describes another cutter model. Each new cutter is a GCCCutter tied to this type, and
 * constraints are built the same way for every port. getPShopID returns the same string as
 * GCCCutterType.
 */
package onyx.cutters.gcc;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;

public class GCCPumaCutterType extends AbstractCutterType {

	public GCCPumaCutterType() {
		super("GCC_PUMA");
	}

	public String getModelName() {
		return "GCC Puma III";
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
