/*
 * Describes the SummaSign D model under the identifier SUMMASIGN_D. Unlike the other D types here,
 * it reports the series label "SummaSign Series" without "Pro". It also supplies a looked-up model
 * name, a fixed port, fresh constraints and a factory for cutters.
 */
package onyx.cutters.summa.summa;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;
import onyx.cutters.summa.SummaCutterConstraints;

public class SummaSignDCutterType extends AbstractCutterType
{

    public SummaSignDCutterType()
    {
        super("SUMMASIGN_D");
    }

    public String getModelName()
    {
        return SummaCutter.getString("summasign_d_modelname");
    }

    /**
     * The name is ignored, and each call returns a new SummaCutterConstraints.
     */
    public CutterConstraints createCutterConstraints(String name)
    {
        return new SummaCutterConstraints();
    }

    public String getPShopID()
    {
        return "SummaSign Series";
    }

    public int getPortNum()
    {
        return 9100;
    }

    /**
     * Uses 400, 1000, false, false, the same as the D Pro types; only the identifier, name key and
     * series label mark this model.
     */
    public ICutter createNewCutter(String name, File file)
    {
        return new SummaCutter(name, file, this, 400, 1000, false, false);
    }

}
