/*
 * Describes the DYSS cutter model to the framework: it reports fixed model and identification
 * names and a port number, supplies DYSS constraints and creates DYSSCutter instances.
 */
package onyx.cutters.dyss;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;

/* ************************************************************************* */
/* DYSSCutterType */
public class DYSSCutterType extends AbstractCutterType {
    /***************************************************************************
     * CONSTRUCTION
     **************************************************************************/
    public DYSSCutterType() {
        super("DYSS");
    }
    /***************************************************************************
     * LOGIC
     **************************************************************************/

    /** ICutterType */
    public String getModelName() {
        return "DYSS";
    }
    
    /** ICutterType */
    public CutterConstraints createCutterConstraints(String name) {
        // The name argument is ignored; each call returns a new DYSSCutterConstraints.
        return new DYSSCutterConstraints();
    }

    /** ICutterType */
    public String getPShopID() {
        return "DYSS Cutter";
    }

    /** ICutterType */
    public int getPortNum() {
        return 9100;
    }
    
    /***************************************************************************
     * OVERRIDE
     **************************************************************************/
    protected ICutter createNewCutter(String name, File iconFile) {
         // Passes this type to each new cutter along with its name and icon file.
         return new DYSSCutter(name, iconFile, this);
    }
    
}
