/*
 * Describes the Colex SharpCut model to the cutter framework. It gives the "COLEX" ID, the model
 * and Photoshop names, reports a non-flatbed device and port 9100, and creates ColexCutter
 * instances. Cutter constraints are built once per node name and then reused.
 */
package onyx.cutters.colex;

import java.io.File;
import java.util.Hashtable;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;

public class ColexSharpCutCutterType extends AbstractCutterType{
    /**
     * Static, so every instance of this type shares the same cache of constraints, keyed by node
     * name.
     */
    private static Hashtable<String, CutterConstraints> hashTable = new Hashtable<String, CutterConstraints>();


    public ColexSharpCutCutterType() {
        super("COLEX");
    }


    public String getModelName() {
        return "Colex SharpCut";
    }
    
    @Override
    public boolean isFlatbed() {
    	return false;
    }


    public CutterConstraints createCutterConstraints(String node)
            {
        // A repeated node returns the same cached constraints object instead of building a new
        // one.
        if (hashTable.containsKey(node)) {
            return hashTable.get(node);
        }
        ColexCutterConstraints con = new ColexCutterConstraints(false, true);
        hashTable.put(node, con);
        return con;
    }
    
    @Override
    public String getPShopID() {
        return "Colex SharpCut";
    }


	public int getPortNum() {
		return 9100;
	}


	@Override
	protected ICutter createNewCutter(String name, File logDir) {
		return new ColexCutter(name, logDir, this);
	}
}
