/*
 * Registers a cutter type under the "IOLINE" ID. It supplies a localized display name, Ioline
 * constraints, a fixed identifier string, and new IolineCutter instances bound to a port name and
 * file.
 */
package onyx.cutters.ioline;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;

public class IolineSmarTracCutterType extends AbstractCutterType
{
  public IolineSmarTracCutterType()
  {
    super("IOLINE");
  }

  public String getModelName()
  {
    return IolineCutter.getString("ioline_smartrac_cutter_name");
  }

  public CutterConstraints createCutterConstraints(String modelName)
  {
    // The model name is ignored, so every model gets the same constraints.
    return new IolineCutterConstraints();
  }

  public String getPShopID()
  {
    return "Ioline Cutter";
  }

  protected ICutter createNewCutter(String portName, File file)
  {
    return new IolineCutter(portName, file, this);
  }
}
