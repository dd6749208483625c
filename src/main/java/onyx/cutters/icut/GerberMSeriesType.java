/*
 * Describes the Gerber M Series flatbed model, whose cutters are generic XMLCutter instances built
 * with this type, and keeps a per-descriptor cache of flatbed constraints.
 */
package onyx.cutters.icut;

import java.io.File;
import java.util.Hashtable;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;
import onyx.core.cutter.XMLCutter;

public class GerberMSeriesType extends AbstractCutterType {
	
	/**
	 * A static cache separate from the Elitron type's and shared by all instances of this class; a
	 * null key makes the Hashtable throw NullPointerException.
	 */
	private static final Hashtable<String, CutterConstraints> hashTable = 
		new Hashtable<String, CutterConstraints>();

	public GerberMSeriesType() {

		super("GERBERMSERIES");
	}
	

	@Override
	public String getModelName() {
		return "Gerber M Series";
	}
	
	@Override
	public CutterConstraints createCutterConstraints(String constraintsDescriptor) {
        // Descriptors match by string equality. The first call for a descriptor stores new flatbed
        // constraints, and each later call returns that same object, so any change made to it is
        // seen by every caller.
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
		return "Gerber M Series";
	}
	
	/* (non-Javadoc)
	 * @see onyx.core.cutter.AbstractCutterType#createNewCutter(java.lang.String, java.io.File)
	 */
	@Override
	protected ICutter createNewCutter(String description, File store) {
		
		// Cutters of this model use the generic XMLCutter, which is given this type as its cutter
		// type.
		return new XMLCutter(description, store, this);
	}

}
