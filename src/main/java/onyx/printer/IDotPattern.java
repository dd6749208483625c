package onyx.printer;

/**
 * A dot pattern (screening method) a printer offers: a named DotPattern or a ScreenSetup.
 */
public interface IDotPattern extends Cloneable
{
	public String getName();

	public void setName(String name);

	public boolean isEditable();

	public void setEditable(boolean editable);

	/** @return whether the pattern is offered for the printer */
	public boolean isAvailable();

	public void setAvailable(boolean available);

	/**
	 * Public and typed, so callers can copy a pattern without a cast.
	 */
	public IDotPattern clone();
}
