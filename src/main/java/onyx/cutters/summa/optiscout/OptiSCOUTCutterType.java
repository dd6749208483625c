package onyx.cutters.summa.optiscout;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;

/**
 * The information for a particular type of Optiscout cutter.  This includes 
 * names, strings, model names, drivers, etc.. 
 */
public class OptiSCOUTCutterType extends AbstractCutterType
{

    /**
     * Constructs a OptiSCOUTCutterType
     */
    public OptiSCOUTCutterType()
    {
        // The type identifier string that the base class registers.
        super("OPTISCOUT");
    }

    /**
     * Returns the globally standard model name for the OptiSCOUT cutter.
     *
     * @return the model name
     */
    public String getModelName()
    {
        return "OptiSCOUT";
    }

    @Override
    public CutterConstraints createCutterConstraints(String cutterName) {
        // Builds new constraints on every call, regardless of the cutter name.
        return new OptiSCOUTCutterConstraints(false, true);
    }

    @Override
    public String getPShopID()
    {
        return "OptiSCOUT";
    }

    @Override
    public int getPortNum()
    {
        // A fixed network port number for this cutter type.
        return 9100;
    }
    
    /* (non-Javadoc)
     * @see onyx.core.cutter.AbstractCutterType#createNewCutter(java.lang.String, java.io.File)
     */
   protected ICutter createNewCutter(String name, File icon) 
   {
        return new OptiSCOUTCutter(name, icon, this);
    }
}
