package onyx.cutters.icut;

import java.io.File;
import java.util.Hashtable;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;

public class ZundCutterType extends AbstractCutterType {

	/**
	 * Static, so every instance of this type shares one constraints object per PShop id.
	 */
	private static Hashtable<String, CutterConstraints> hashTable = new Hashtable<String, CutterConstraints>();
	
	public ZundCutterType() {
		super("ZUND");
	}

	public String getModelName() {
		
		return "Zund Cutter";
	}	

	public boolean isFlatbed() {
		return true;
	}

	/**
	 * Repeated calls with the same id return the same cached object, so changes to it are seen by
	 * all callers.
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
		
		return "Zund Cutter";
	}

	@Override
    public int getPortNum()
    {

        // A fixed port number is returned no matter which cutter asks for it.
        return 51000;
    }
    
	@Override
	protected ICutter createNewCutter(String name, File cutterDirectory) {
		
		return new ZundCutter(name, cutterDirectory, this);
		
	}


}
