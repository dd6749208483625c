package onyx.cutters.icut;

import java.io.File;
import java.util.Hashtable;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;

public class AristoCutterType extends AbstractCutterType {
	
	public AristoCutterType() {

		// "ARISTO" is the type ID passed to the base class.
		super("ARISTO");
	}

	@Override
	public String getModelName() {

		return "Aristo Cutter";
	}

	@Override
	protected ICutter createNewCutter(String pshopID, File store) {
		return new AristoCutter(pshopID, store, this);
	}


	@Override
	public boolean isFlatbed() {

		return true;
	}

	
	
	/**
	 * Returns the constraints cached under the given name, creating and
	 * caching them on first use so that several cutters can share them.
	 */
	public CutterConstraints createCutterConstraints(String name) {

		// The shared static table gives every instance of this type the same constraints object
		// for a given name.
		CutterConstraints cc = hashTable.get(name);
		if (cc == null) {
			cc = new FlatbedCutterConstraints(false, true);
			hashTable.put(name, cc);
		}
		return cc;
	}

	@Override
	public String getPShopID() {
		return "Aristo Cutter";
	}

	private static final Hashtable<String, CutterConstraints> hashTable = new Hashtable<String, CutterConstraints>();

}
