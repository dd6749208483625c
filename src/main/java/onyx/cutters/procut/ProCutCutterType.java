package onyx.cutters.procut;

import java.io.File;
import java.util.Hashtable;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;

/**
 * Factory for ProCut cutters. It registers under the ID "OCE_PROCUT".
 */
public class ProCutCutterType extends AbstractCutterType {

	/**
	 * This is static, so every instance of this type shares the cached constraints.
	 */
	private static Hashtable<String, CutterConstraints> hashTable = new Hashtable<String, CutterConstraints>();
	/**
	 * A ProCutCutterType is a Cutter Factory. 
	 * It is responsible for the creation of Cutters.  
	 */
	public ProCutCutterType() {
		super("OCE_PROCUT");
	} 

	public String getModelName() {
			return "Oce ProCut";
	}

	/**
	 * @return false, this is not a flatbed cutter
	 */
	public boolean isFlatbed() {
		return false;
	}

	
	/**
	 * The result is cached per color, and the same object is returned for a repeated color.
	 * Hashtable does not allow null keys, so a null color throws.
	 */
	public CutterConstraints createCutterConstraints(String color) {
		if(hashTable.containsKey(color)){
			return hashTable.get(color);
		}
		ProCutCutterConstraints cc = new ProCutCutterConstraints(false, true);
		hashTable.put(color, cc);
		return cc;
	}

	@Override
	public String getPShopID() {
		return "Oce ProCut";
	}
	
	/**
	 * Each cutter gets this type as its ICutterType.
	 */
	protected ICutter createNewCutter(String description, File store) {
		return new ProCutCutter(description, store, this);
	}
	
}
