package onyx.cutters.icut;

import java.io.File;
import java.util.Hashtable;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;

public class ZundTouchNCutCutterType  extends AbstractCutterType {
	
	/**
	 * Static and kept apart from ZundCutterType's table, so the two types never share constraints
	 * objects.
	 */
	private static Hashtable<String, CutterConstraints> hashTable = new Hashtable<String, CutterConstraints>();
	
	public ZundTouchNCutCutterType() {
		super("ZUND_TOUCH&CUT");
	}

	public String getModelName() {
		
		return "Zund Touch&Cut";
	}	

	public boolean isFlatbed() {
		return true;
	}

	/**
	 * Repeated calls with the same id return the same cached instance.
	 */
	public CutterConstraints createCutterConstraints(String pshopID)
	{
		// If we already have an instance for this PShop id, return it
		if (hashTable.containsKey(pshopID))
		{
			return hashTable.get(pshopID);
		}
		// Else make a new one, cache it in our hash table and return it
		else
		{
			ZundCutterConstraints constraints = new ZundCutterConstraints(false, true);
			hashTable.put(pshopID, constraints);

			return constraints;
		}
	}
	
	@Override
	public String getPShopID() {
		
		return "Zund Touch&Cut";
	}
    
	@Override
	protected ICutter createNewCutter(String name, File cutterDirectory) {
		
		// Builds the same cutter class as ZundCutterType and tells the two apart only by the type
		// passed in.
		return new ZundCutter(name, cutterDirectory, this);
		
	}


}
