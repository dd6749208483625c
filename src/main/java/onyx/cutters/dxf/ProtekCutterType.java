/*
 * Registers the Protek model as a flatbed cutter type, creates ProtekCutter instances for
 * profiles, and caches one constraints object per port name.
 */
package onyx.cutters.dxf;

import java.io.File;
import java.util.Hashtable;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;

public class ProtekCutterType extends AbstractCutterType {
	/**
	 * Static, so the cache is shared by all instances; a null port name makes Hashtable throw
	 * NullPointerException.
	 */
	private final static Hashtable<String, CutterConstraints> hashTable = new Hashtable<String, CutterConstraints>();

	public ProtekCutterType() {
		super("Protek");
	}

	public String getModelName() {
		return "Protek";
	}

	/**
	 * Repeated calls with the same port name return the same object.
	 */
	public CutterConstraints createCutterConstraints(String portName) {
		if (hashTable.containsKey(portName)) {
			return hashTable.get(portName);
		} else {
			DXFCutterConstraints constraints = new DXFCutterConstraints(false,
					true);
			hashTable.put(portName, constraints);
			return constraints;
		}
	}

	public String getPShopID() {
		return "Protek Cutter";
	}

	protected ICutter createNewCutter(String profile, File store) {
		return new ProtekCutter(profile, store, this);
	}

	public boolean isFlatbed() {
		return true;
	}
}
