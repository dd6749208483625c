/*
 * Describes the Elitron flatbed model: its display and PShop names, a per-descriptor cache of
 * flatbed constraints, and a factory that creates ElitronCutter instances bound to this type.
 */
package onyx.cutters.icut;

import java.io.File;
import java.util.Hashtable;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;

public class ElitronCutterType extends AbstractCutterType {

	/**
	 * Static, so all instances of this type share one cache keyed by descriptor; a null descriptor
	 * makes the Hashtable throw NullPointerException.
	 */
	private static final Hashtable<String, CutterConstraints> hashTable = 
		new Hashtable<String, CutterConstraints>();
	
	public ElitronCutterType() {
		super("ARISTO");
	}
	
	@Override
	public String getModelName() {
		return "Elitron Cutter";
	}
	
	@Override
	public CutterConstraints createCutterConstraints(String constraintsDescriptor) {
        // The first request for a descriptor builds flatbed constraints and stores them; later
        // requests with an equal string get that same object back.
        if (hashTable.containsKey(constraintsDescriptor)) {
            return hashTable.get(constraintsDescriptor);
        } else {  
        	CutterConstraints constraints = new FlatbedCutterConstraints(false,true);
            hashTable.put(constraintsDescriptor, constraints);
            return constraints;
        }
	}
	
	public boolean isFlatbed(){
		return true;
	}
	
	
	/* (non-Javadoc)
	 * @see onyx.core.cutter.AbstractCutterType#getPShopID()
	 */
	@Override
	public String getPShopID(){
		return "Elitron Cutter";
	}

	/* (non-Javadoc)
	 * @see onyx.core.cutter.AbstractCutterType#createNewCutter(java.lang.String, java.io.File)
	 */
	@Override
	protected ICutter createNewCutter(String description, File store) {
		
		// The new cutter keeps this type, and its constructor reads getPShopID from it.
		return new ElitronCutter(description, store, this);

	}

}
