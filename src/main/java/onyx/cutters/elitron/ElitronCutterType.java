package onyx.cutters.elitron;

import java.io.File;
import java.util.Hashtable;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;

/**
 * This is the "capabilities" of the ElitronCutter. Information as to what a given type
 * of ElitronCutter is capable of should be here.
 */
public class ElitronCutterType extends AbstractCutterType
{
	/** We don't need a ton of these floating around. Try to reuse a few.. */
    private static Hashtable<String, CutterConstraints> hashTable = new Hashtable <String, CutterConstraints> ();
	
    /**
     * Constructor.
     */
	public ElitronCutterType()
	{
		// "ELITRON" is the type key passed to the base class.
		super("ELITRON");
	
	}
	
	/**
	 * Returns a common, descriptive name for this cutter family.
	 */
	public String getModelName()
	{
		return "Elitron Cutter";
	}
	/**
	 * Returns the port that the cutter family uses.
	 * @return int The port that the cutter uses. 
	 */
	public int getPortNum( )
	{
        // The whole cutter family uses the fixed port 9100.
        return 9100;

	}
	

	/**
	 * Returns whether it is natively flatbed. 
	 */
	public boolean isFlatbed()
	{
        return false;
	}

	/**
	 * Returns the constraints that specify cutter's limitations/capabilities.
	 * @return The cutter constraints,.
	 */
    public CutterConstraints createCutterConstraints(String id)
    {
        // Return an existing instance if one exists
        if ( hashTable.containsKey(id) )
            return hashTable.get(id);
        		
        // Constraints are cached per id in a static table shared by all instances, so every caller
        // with the same id gets the same object and sees changes made through it.
        ElitronCutterConstraints con = new ElitronCutterConstraints(false, true);
    	hashTable.put(id, con);
    	return con;
    }
    
    @Override
    public String getPShopID() {
    	// Reports the same name as getModelName.
    	return "Elitron Cutter";
    }

    /**
     * @see onyx.core.cutter.AbstractCutterType#createNewCutter(java.lang.String, java.io.File)
     */
    protected ICutter createNewCutter(String cutterName, File instanceFolder)
    {
        return new ElitronCutter(cutterName, instanceFolder, this);
    }

}
