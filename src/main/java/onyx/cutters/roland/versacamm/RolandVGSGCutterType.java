/*
 * Registers a cutter model under id ROLAND_VG: the getters return fixed model and device strings
 * and port 9100, and createNewCutter builds RolandVGSGCutter instances linked back to this type.
 */
package onyx.cutters.roland.versacamm;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;

public class RolandVGSGCutterType extends AbstractCutterType {
	public RolandVGSGCutterType() {
		super("ROLAND_VG");
	}

	@Override
	public String getModelName() {
		return "Roland VG and SG";
	}

	/**
	 * The id is ignored; a new VersaCAMMCutterConstraints is returned on every call.
	 */
	@Override
	public CutterConstraints createCutterConstraints(String id) {
		return new VersaCAMMCutterConstraints();
	}

	@Override
	public String getPShopID() {
		return "Roland VG & SG Device";
	}

	@Override
	public int getPortNum() {
		return 9100;
	}

	@Override
	protected ICutter createNewCutter(String name, File file) {
		return new RolandVGSGCutter(name, file, this);
	}
}
