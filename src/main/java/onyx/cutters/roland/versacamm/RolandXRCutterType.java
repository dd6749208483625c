/*
 * Registers a model type that has no cutter class of its own: createNewCutter builds
 * RolandSP540Cutter, so these cutters get TCPIP, RS232, USB and FILE ports and both 0 and 180
 * degree rotation, while this type supplies its own id, strings and port 9100.
 */
package onyx.cutters.roland.versacamm;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;

public class RolandXRCutterType extends AbstractCutterType {
	public RolandXRCutterType() {
		super("ROLAND_XR");
	}

	@Override
	public String getModelName() {
		return "Roland XR";
	}

	/**
	 * id is unused; a new VersaCAMMCutterConstraints is returned each call.
	 */
	@Override
	public CutterConstraints createCutterConstraints(String id) {
		return new VersaCAMMCutterConstraints();
	}

	@Override
	public String getPShopID() {
		return "Roland XC & XR Device";
	}

	@Override
	public int getPortNum() {
		return 9100;
	}

	@Override
	protected ICutter createNewCutter(String name, File file) {
		return new RolandSP540Cutter(name, file, this);
	}
}
