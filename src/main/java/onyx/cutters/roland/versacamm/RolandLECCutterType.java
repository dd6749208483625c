/*
 * Registers one cutter model with the framework: the type id goes to the superclass, the getters
 * return fixed display and device strings and port 9100, and createNewCutter builds
 * RolandLECCutter instances bound back to this type.
 */
package onyx.cutters.roland.versacamm;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;

public class RolandLECCutterType extends AbstractCutterType {
	public RolandLECCutterType() {
		super("ROLAND_LEC");
	}

	@Override
	public String getModelName() {
		return "Roland LEC-Series";
	}

	/**
	 * The id argument is not used; every call returns a new VersaCAMMCutterConstraints.
	 */
	@Override
	public CutterConstraints createCutterConstraints(String id) {
		return new VersaCAMMCutterConstraints();
	}

	@Override
	public String getPShopID() {
		return "Roland VersaCAMM Device";
	}

	@Override
	public int getPortNum() {
		return 9100;
	}

	@Override
	protected ICutter createNewCutter(String name, File file) {
		return new RolandLECCutter(name, file, this);
	}
}
