/*
 * Describes the SummaSign T1010 Plus model under the identifier SUMMASIGN_T1010_PLUS in the
 * "SummaSign Pro Series". It supplies a model name looked up by key, a fixed port and fresh
 * constraints, and it builds cutters from the caller's name and file.
 */
package onyx.cutters.summa.summa;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;
import onyx.cutters.summa.SummaCutterConstraints;

public class SummaSignT1010PlusCutterType extends AbstractCutterType
{

    public SummaSignT1010PlusCutterType()
    {
        super("SUMMASIGN_T1010_PLUS");
    }

    public String getModelName()
    {
        return SummaCutter.getString("summasign_t1010plus_modelname");
    }

    /**
     * The name argument is ignored, so each call returns an identical but separate
     * SummaCutterConstraints.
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
     * Uses 600, 600, true, false, the same as the plain T1010 type; the T1010 Pro type passes 1000
     * instead of the second 600.
     */
    public ICutter createNewCutter(String name, File file)
    {
        return new SummaCutter(name, file, this, 600, 600, true, false);
    }

}
