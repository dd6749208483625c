package onyx.cutserver;

/**
 * The outcome of a cut worker of the cut service.
 */
enum WorkerResult
{
    /**
     * Reordering these constants changes their ordinal() and compareTo() results.
     */
    WORKING, COMPLETED, CANCELLED, FAILED
}
