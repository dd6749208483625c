package onyx.core.cutservice;

/**
 * Receives the progress and the errors of a cut.
 */
public interface ICutStatusListener
{
    /**
     * @param percent the part done, from 0 to 1.
     */
    public void cutStatusUpdated(float percent);

    public void handleCutException(Exception e);
}
