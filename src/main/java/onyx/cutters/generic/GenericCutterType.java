/*
 * Registers the generic cutter under the "GENERIC" identifier and acts as its factory. It supplies
 * the localized model name, a GenericCutterConstraints for any connected media, a GenericCutter
 * bound to this type, and a fixed display ID.
 */
package onyx.cutters.generic;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;

public class GenericCutterType extends AbstractCutterType
{

    public GenericCutterType()
    {
		super("GENERIC");
	}

	/*
	 * (non-Javadoc)
	 * @see onyx.core.cutter.AbstractCutterType#getModelName()
	 */
	public String getModelName()
	{
		return GenericCutter.getString("generic_type_name");
	}

	/*
	 * (non-Javadoc)
	 * @see onyx.core.cutter.AbstractCutterType#createCutterConstraints(java.lang.String)
	 */
	public CutterConstraints createCutterConstraints(String connectedMedia)
	{
		// The connectedMedia argument is ignored, and every call returns a new constraints object.
		return new GenericCutterConstraints();
	}

	/*
	 * (non-Javadoc)
	 * @see onyx.core.cutter.AbstractCutterType#createNewCutter(java.lang.String, java.io.File)
	 */
	protected ICutter createNewCutter(String cutterID, File cutterFile)
	{
		// Passing this lets each cutter refer back to the type that created it.
		return new GenericCutter(cutterID,cutterFile,this);
	}

	public String getPShopID()
	{
		return "Generic Cutter";
	}


}
