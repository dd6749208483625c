package onyx.mediamanager.process;

/**
 * Outcome of preparing a printable image.
 */
public enum ProcessState
{
    /**
     * The only outcome, since respond never reports anything else.
     */
    SUCCESS
}
