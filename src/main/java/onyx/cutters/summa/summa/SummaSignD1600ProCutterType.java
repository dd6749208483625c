/*
 * Describes the SummaSign D1600 Pro model under the identifier SUMMASIGN_D1600PRO in the
 * "SummaSign Pro Series". It supplies the model name through SummaCutter's string lookup, a fixed
 * port and new constraints, and builds SummaCutter instances with this model's constant arguments.
 */
package onyx.cutters.summa.summa;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;
import onyx.cutters.summa.SummaCutterConstraints;

public class SummaSignD1600ProCutterType extends AbstractCutterType
{

    public SummaSignD1600ProCutterType()
    {
        super("SUMMASIGN_D1600PRO");
    }

    public String getModelName()
    {
        return SummaCutter.getString("summasign_d1600pro_modelname");
    }

    /**
     * The name argument is ignored; a new SummaCutterConstraints comes back on each call.
     */
    public CutterConstraints createCutterConstraints(String name)
    {
        return new SummaCutterConstraints();
    }

    public String getPShopID()
    {
        return "SummaSign Pro Series";
    }

    public int getPortNum()
    {
        return 9100;
    }

    /**
     * Uses 400, 1000, false, false, identical to the D1400 Pro type. Changing these values changes
     * every cutter later created for this model.
     */
    public ICutter createNewCutter(String name, File file)
    {
        return new SummaCutter(name, file, this, 400, 1000, false, false);
    }

}
