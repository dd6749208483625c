/*
 * Describes one cutter model for the core cutter framework, reusing the GCC package's constraints
 * and cutter classes for it.
 */
package onyx.cutters.gcc;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;

public class MutohValueCutCutterType extends AbstractCutterType {

	public MutohValueCutCutterType() {
		super("Mutoh_ValueCut");
	}

	@Override
	public String getModelName() {
		return "Mutoh ValueCut";
	}

	@Override
	public CutterConstraints createCutterConstraints(String connectionID) {
		// The connection ID is ignored, and every call returns a new GCCCutterConstraints.
		return new GCCCutterConstraints();
	}

	@Override
	public String getPShopID() {
		return "GCC Jaguar Cutter";
	}

	@Override
	protected ICutter createNewCutter(String connectionID, File file) {
		return new GCCCutter(connectionID, file, this);
	}

}
