package onyx.core.cutter;

/**
 * Told (on the event thread) when a cutter's constraints change.
 */
public interface CutterConstraintsChangeListener
{
    /**
     * The constraints as they are after the change.
     */
    public void cutterConstraintsChanged(CutterConstraints constraints);
}
