/*
 * Describes the ARISTO cutter model with fixed model and shop names, port 9100 and a flatbed
 * layout. It builds each cutter as an XMLCutter tied to this type and caches one constraints
 * object per name.
 */
package onyx.cutters.summa;

import java.io.File;
import java.util.Hashtable;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;
import onyx.core.cutter.XMLCutter;

public class AristoCutterType extends AbstractCutterType {

    /**
     * Static, so every AristoCutterType instance shares the same name-to-constraints cache.
     */
    private static final Hashtable<String, CutterConstraints> hashTable = new Hashtable<String, CutterConstraints>();

    public AristoCutterType() {
        super("ARISTO");
    }

    public String getModelName() {
        return "Aristo Cutter";
    };

    /**
     * A repeated name returns the stored object. A new name gets a fresh SummaCutterConstraints,
     * which is kept for later calls.
     */
    public CutterConstraints createCutterConstraints(String name) {
        if (hashTable.containsKey(name))
            return hashTable.get(name);
        CutterConstraints result = new SummaCutterConstraints();
        hashTable.put(name, result);
        return result;
    }

    public String getPShopID() {
        return "Aristo Cutter";
    }

    public int getPortNum() {
        return 9100;
    }

    protected ICutter createNewCutter(final String devPath, File file) {
        return new XMLCutter(devPath, file, this);
    }

    public boolean isFlatbed() {
        return true;
    }

}
