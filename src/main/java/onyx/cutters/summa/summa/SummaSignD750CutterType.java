/*
 * Describes the SummaSign D750 model under the identifier SUMMASIGN_D750 in the "SummaSign Pro
 * Series". It supplies a model name looked up by key, a fixed port and new Summa constraints, and
 * it creates SummaCutter objects from the given name and file.
 */
package onyx.cutters.summa.summa;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;
import onyx.cutters.summa.SummaCutterConstraints;

public class SummaSignD750CutterType extends AbstractCutterType
{

    public SummaSignD750CutterType()
    {
        super("SUMMASIGN_D750");
    }

    public String getModelName()
    {
        return SummaCutter.getString("summasign_d750_modelname");
    }

    /**
     * The name is not used, and each call returns a new SummaCutterConstraints.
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
     * Uses 400, 600, false, false, the same list as the D610, D1010 and D1300 types; the D750 Pro
     * type passes 1000 instead of 600.
     */
    public ICutter createNewCutter(String name, File file)
    {
        return new SummaCutter(name, file, this, 400, 600, false, false);
    }

}
