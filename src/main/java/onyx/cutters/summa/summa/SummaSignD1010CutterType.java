/*
 * Describes the SummaSign D1010 model under the identifier SUMMASIGN_D1010 in the "SummaSign Pro
 * Series". It supplies a looked-up model name, a constant port and new Summa constraints, and it
 * creates SummaCutter objects from a caller-supplied name and file.
 */
package onyx.cutters.summa.summa;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;
import onyx.cutters.summa.SummaCutterConstraints;

public class SummaSignD1010CutterType extends AbstractCutterType
{

    public SummaSignD1010CutterType()
    {
        super("SUMMASIGN_D1010");
    }

    public String getModelName()
    {
        return SummaCutter.getString("summasign_d1010_modelname");
    }

    /**
     * The name is not consulted, and a new SummaCutterConstraints is returned each time.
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
     * Uses 400, 600, false, false. The D1010 Pro type differs only in its second number, passing
     * 1000 instead of 600.
     */
    public ICutter createNewCutter(String name, File file)
    {
        return new SummaCutter(name, file, this, 400, 600, false, false);
    }

}
