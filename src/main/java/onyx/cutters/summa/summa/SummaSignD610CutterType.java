/*
 * Describes the SummaSign D610 model under the identifier SUMMASIGN_D610 in the "SummaSign Pro
 * Series". It gives a looked-up model name, a fixed port and fresh Summa constraints, and it
 * creates cutters from a caller-supplied name and file.
 */
package onyx.cutters.summa.summa;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;
import onyx.cutters.summa.SummaCutterConstraints;

public class SummaSignD610CutterType extends AbstractCutterType
{

    public SummaSignD610CutterType()
    {
        super("SUMMASIGN_D610");
    }

    public String getModelName()
    {
        return SummaCutter.getString("summasign_d610_modelname");
    }

    /**
     * The name has no effect, and every call returns its own SummaCutterConstraints.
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
     * Uses 400, 600, false, false; the D610 Pro type differs only in passing 1000 as the second
     * number.
     */
    public ICutter createNewCutter(String name, File file)
    {
        return new SummaCutter(name, file, this, 400, 600, false, false);
    }

}
