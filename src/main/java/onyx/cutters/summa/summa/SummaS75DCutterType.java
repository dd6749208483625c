/*
 * Describes the Summa S75 D model under the identifier SUMMA_S75_D. It gives the platform a model
 * name looked up through SummaCutter, a fixed series label and port, and a new
 * SummaCutterConstraints on each request, and it builds SummaCutter instances with fixed arguments
 * for this model.
 */
package onyx.cutters.summa.summa;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;
import onyx.cutters.summa.SummaCutterConstraints;

public class SummaS75DCutterType extends AbstractCutterType
{

    public SummaS75DCutterType()
    {
        super("SUMMA_S75_D");
    }

    public String getModelName()
    {
        return SummaCutter.getString("summa_s75_d_modelname");
    }

    /**
     * The name argument is not used, and every call returns a separate SummaCutterConstraints
     * object.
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
     * Passes this type object to the cutter along with 400, 1000, false, true; only the S75 T and
     * S-Class T types differ, using 600 and a true first flag.
     */
    public ICutter createNewCutter(String name, File file)
    {
        return new SummaCutter(name, file, this, 400, 1000, false, true);
    }

}
