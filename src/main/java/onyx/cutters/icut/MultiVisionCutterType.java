/*
 * Describes the MultiCam flatbed cutter type and creates MultiVisionCutter objects for it. Cutter
 * constraints are built once per model name and cached in a static table shared by every instance
 * of this class.
 */
package onyx.cutters.icut;

import java.io.File;
import java.util.Hashtable;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;

public class MultiVisionCutterType extends AbstractCutterType {

    /**
     * A static Hashtable is shared across all instances, so each model name maps to one
     * constraints object for the life of the class.
     */
    private static final Hashtable<String, CutterConstraints> hashTable = new Hashtable<String, CutterConstraints>();


    public MultiVisionCutterType() {
        super("MULTIVISION");
    }


    @Override
    public String getModelName() {
        return "MultiCam Cutter";
    }

    public CutterConstraints createCutterConstraints(String modelName) {


        // A repeated model name returns the cached object, and only the first call builds one; a
        // null name makes Hashtable throw NullPointerException.
        if(hashTable.containsKey(modelName))
            return hashTable.get(modelName);

        FlatbedCutterConstraints cc = new FlatbedCutterConstraints(false, true);
        hashTable.put(modelName, cc);

        return cc;
    }
    
   
    @Override
    public  String getPShopID() {
        return "MultiCam Cutter";
    }

    @Override
    protected ICutter createNewCutter(String fileName, File driver) {

        return new MultiVisionCutter(fileName, driver, this);
    }

    public boolean isFlatbed() {
        return true;
    }


}
