/*
 * Describes the SummaSign D1300 Pro model under the identifier SUMMASIGN_D1300PRO in the
 * "SummaSign Pro Series". It looks up its display name by key, returns a constant port and new
 * Summa constraints, and creates SummaCutter objects with fixed values for this model.
 */
package onyx.cutters.summa.summa;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;
import onyx.cutters.summa.SummaCutterConstraints;

public class SummaSignD1300ProCutterType extends AbstractCutterType
{

    public SummaSignD1300ProCutterType()
    {
        super("SUMMASIGN_D1300PRO");
    }

    public String getModelName()
    {
        return SummaCutter.getString("summasign_d1300pro_modelname");
    }

    /**
     * The name is ignored, and a fresh SummaCutterConstraints is built on every call.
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
     * Uses 400, 1000, false, false, the same list as the other D Pro types. It differs from the
     * plain D1300 type only in the 1000.
     */
    public ICutter createNewCutter(String name, File file)
    {
        return new SummaCutter(name, file, this, 400, 1000, false, false);
    }

}
