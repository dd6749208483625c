package onyx.mediamanager.process;

/**
 * Outcome of preparing or printing a test image.
 */
public enum PrintImageState
{
    SUCCESS,
    /**
     * A stop before the end, kept apart from a failure.
     */
    CANCEL,
    FAIL
}
