/*
 * Identifies the Roland CAMM-1 model to the cutter framework. It registers the "ROLAND_CAMM1" key
 * and reports display names and port 9100. It creates CAMM1CutterConstraints whatever the locale,
 * and builds a new CAMM1Cutter bound to this type for each name and store file.
 */
package onyx.cutters.roland.camm1;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;

public class CAMM1CutterType extends AbstractCutterType {

     public CAMM1CutterType() {
        super("ROLAND_CAMM1");
    }

     @Override
     public String getModelName() {
         return "Roland CAMM-1 Cutter";
     }

     @Override
     public CutterConstraints createCutterConstraints(String locale) {
         return new CAMM1CutterConstraints();
     }

     @Override
     public String getPShopID() {
         return "Roland CAMM-1 Series";
     }

     @Override
    public int getPortNum() {
        return 9100;
    }

    @Override
    protected ICutter createNewCutter(String name, File file) {
        return new CAMM1Cutter(name, file, this);
    }
}
