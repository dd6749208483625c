/*
 * Declares the Trotec model as a flatbed cutter and builds TrotecCutter instances tied to this
 * type, along with DXF constraints cached per cutter name.
 */
package onyx.cutters.dxf;

import java.io.File;
import java.util.Hashtable;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;

public class TrotecCutterType extends AbstractCutterType {
	private static final Hashtable<String, CutterConstraints> hashTable = new Hashtable<String, CutterConstraints>();

	public TrotecCutterType() {
		super("Trotec");
	}
	
	@Override
	public String getModelName() {
		return "Trotec";
	}

	/**
	 * Caches one constraints object per cutter name in a static table shared by all instances, so
	 * a second call with the same name returns the same object.
	 */
	public CutterConstraints createCutterConstraints(String cutterName) {
		if(hashTable.containsKey(cutterName))
			return hashTable.get(cutterName);

		DXFCutterConstraints constraints = new DXFCutterConstraints(false, true);
		hashTable.put(cutterName, constraints);
		return constraints;
	}

	@Override
	public boolean isFlatbed() {
		return true;
	}

	@Override
	public String getPShopID() {
		return "Trotec Cutter";
	}

	@Override
	protected ICutter createNewCutter(String cutterName, File directoryHome) {
		return new TrotecCutter(cutterName, directoryHome, this);
	}
}
