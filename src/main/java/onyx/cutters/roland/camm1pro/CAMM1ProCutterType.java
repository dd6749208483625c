package onyx.cutters.roland.camm1pro;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;

/**
 * Implements the cutter type for the CAMM-1 Pro.
 */
public class CAMM1ProCutterType extends AbstractCutterType
{
	/**
	 * Constructor. Sets the ID to ROLAND_CAMM1_PRO
	 */
	public CAMM1ProCutterType()
	{
		// This ID is separate from the model name. Changing it changes the key that identifies
		// this cutter type.
		super("ROLAND_CAMM1_PRO");
	}

	/**
	 * @see onyx.core.cutter.ICutterType#getModelName()
	 */
	public String getModelName()
	{
		return "Roland CAMM-1 Pro Cutter";
	}

	/**
	 * @see onyx.core.cutter.ICutterType#createCutterConstraints(java.lang.String)
	 */
	public CutterConstraints createCutterConstraints(String description)
	{
		// The constraints do not depend on the description, so the same kind of object is returned
		// for every description.
		return new CAMM1ProCutterConstraints();
	}

	/**
	 * @see onyx.core.cutter.ICutterType#getPShopID()
	 */
	public String getPShopID()
	{
		return "Generic Cutter";
	}

	/**
	 * @see onyx.core.cutter.IPrintType#getPortNum()
	 */
	public int getPortNum()
	{
		// This is a fixed port number, the same as for the GX-24 type.
		return 9100;
	}

	/**
	 * @see onyx.core.cutter.AbstractCutterType#createNewCutter(java.lang.String, java.io.File)
	 */
	@Override
	protected ICutter createNewCutter(String description, File store)
	{
		// This type passes itself in, so the new cutter keeps a link back to its type.
		return new CAMM1ProCutter(description, store, this);
	}
}
