/*
 * Registers a cutter model: the type id goes to the superclass, the getters return fixed model and
 * device strings and port 9100, and createNewCutter builds RolandSP300Cutter instances that point
 * back to this type.
 */
package onyx.cutters.roland.versacamm;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;

public class RolandSP300CutterType extends AbstractCutterType {
	public RolandSP300CutterType() {
		super("ROLAND_SP_300");
	}

	@Override
	public String getModelName() {
		return "Roland VersaCAMM SP-300V";
	}

	/**
	 * Ignores id and returns a new VersaCAMMCutterConstraints on every call.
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
		return new RolandSP300Cutter(name, file, this);
	}
}
