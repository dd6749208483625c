/*
 * Cutter type with the id GERBER_P2C_1400T that supplies a localized model name, P2C constraints,
 * a fixed shop id and port 9100, and creates P2C1400TCutter instances.
 */
package onyx.cutters.summa.gerber;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;
import onyx.cutters.summa.P2CCutterConstraints;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

@LanguageResourceKey("cutters/summa/gerber")
public class P2C1400TCutterType extends AbstractCutterType {
  
  public P2C1400TCutterType() {
    super("GERBER_P2C_1400T");
  }

  public String getModelName() {
    ResourceProvider provider = ResourceProvider.Factory.getInstance();
    // The model name is looked up for this class under the key P2C1400T_modelname.
    return provider.getString(this.getClass(), "P2C1400T_modelname");
  }
  
  public CutterConstraints createCutterConstraints(String title) {
    return new P2CCutterConstraints();
  }
  
  @Override
  public String getPShopID() {
    return "Gerber P2C Plotters";
  }
  
  @Override
  public int getPortNum() {
    return 9100;
  }
  
  public ICutter createNewCutter(String description, File store) {
    // Passes itself, so the new cutter keeps this type as its cutterType.
    return new P2C1400TCutter(description, store, this);
  }

}
