package onyx.core.cutter;

/**
 * Told when a custom cut mark changes.
 */
public interface CustomCutMarkChangeListener
{
    /**
     * Carries no details of the change; the listener has to look them up.
     */
    public void customCutMarkChanged();
}
