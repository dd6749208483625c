package onyx.printer;

/**
 * Colour data of a mode (an ICC profile, linearization, calibration, ...): a table file and its
 * swatch file of one CMSType.
 */
public interface IModeData extends Cloneable
{
	public String getName();

	public IMode getMode();

	public void setMode(IMode mode);

	/**
	 * Returning IModeData rather than Object spares callers a cast; extending Cloneable lets
	 * implementations build the copy with Object.clone.
	 */
	public IModeData clone();

	/** Removes the files of this data and takes it out of its mode. */
	public void remove();

	public TableFile getTable();

	public SwatchFile getSwatch();

	public CMSType getType();

	public boolean isDefault();

	public void setDefault(boolean isDefault);

	public boolean isEncrypted();

	public boolean rename(String newName);

	public void setShared(boolean shared);

	public boolean isShared();

	public boolean isValid();

	public boolean isLinked();

	/** @return the colour management module that uses this data */
	public CMMType getCMM();
}
