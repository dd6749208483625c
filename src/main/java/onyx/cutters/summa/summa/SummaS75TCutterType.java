/*
 * Describes the Summa S75 T model under the identifier SUMMA_S75_T. The model name comes from
 * SummaCutter's string lookup, the series label and port are constants, and cutters are built from
 * the caller's name and file plus fixed arguments for this model.
 */
package onyx.cutters.summa.summa;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;
import onyx.cutters.summa.SummaCutterConstraints;

public class SummaS75TCutterType extends AbstractCutterType
{

    public SummaS75TCutterType()
    {
        super("SUMMA_S75_T");
    }

    public String getModelName()
    {
        return SummaCutter.getString("summa_s75_t_modelname");
    }

    /**
     * The name is ignored here, and a new SummaCutterConstraints is returned on each call.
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
     * Uses 600, 1000, true, true. This differs from the S75 D type's 400, 1000, false, true only
     * in the first number and the first flag.
     */
    public ICutter createNewCutter(String name, File file)
    {
        return new SummaCutter(name, file, this, 600, 1000, true, true);
    }

}
