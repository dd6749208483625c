/*
 * Describes the Odyssey XP model with its own type key and display name, while reusing the Odyssey
 * shop ID, the OdysseyCutterConstraints and the OdysseyCutter class.
 */
package onyx.cutters.gerber;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;

public class OdysseyXPCutterType extends AbstractCutterType
{
    
    public OdysseyXPCutterType()
    {
        super("GERBER_ODYSSEY_XP");
    }
    
    public String getModelName()
    {
        return "Gerber Odyssey XP";
    }
    
    public CutterConstraints createCutterConstraints(String ncCode)
    {
        return new OdysseyCutterConstraints();
    }
	
    public String getPShopID()
    {
        // Returns the same shop ID string as OdysseyCutterType, not the XP model name.
        return "Gerber Odyssey";
    }
    
    protected ICutter createNewCutter(String name, File configPath)
    {
        return new OdysseyCutter(name, configPath, this);
    }
}
