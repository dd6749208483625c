/*
 * Describes the I-Cut flatbed cutter type. It creates ICutCutter instances and, through a static
 * cache, shares one constraints object per id across all instances.
 */
package onyx.cutters.icut;

import java.io.File;
import java.util.Hashtable;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;

public class ICutCutterType extends AbstractCutterType
{
	static private Hashtable<String,CutterConstraints> hashTable = new Hashtable<String, CutterConstraints>();
	
	public ICutCutterType()
	{
		super("ICUT");
	}

	@Override
	public String getModelName()
	{
		return "I-Cut";
	}

	public CutterConstraints createCutterConstraints(String festoID)
	{
		// constraints are cached per id
		if (hashTable.containsKey(festoID))
			return hashTable.get(festoID);

		// The first request for an id builds the constraints, and later requests with the same id
		// return that same object. A null id fails, because Hashtable rejects null keys.
		FlatbedCutterConstraints cc = new FlatbedCutterConstraints(true, true);

		hashTable.put(festoID, cc);
		return cc;
	}

	@Override
	public String getPShopID() 
	{
		return "I-Cut";
	}

	@Override
	protected ICutter createNewCutter(String uid, File rootDirectory)
	{
		return new ICutCutter(uid,rootDirectory,this);

	}

	@Override
	public boolean isFlatbed()
	{
		return true;
	}
	
}
