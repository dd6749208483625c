package onyx.printer;

/**
 * Progress of a print job, written by the RIP and print threads and polled by the progress
 * displays: the completed percentage and the estimated time remaining.
 */
public class PrintSettings
{
    /**
     * volatile makes each write visible to polling threads, and makes reads and writes of the
     * double and the long atomic. The two fields are set separately, so a reader may see a new
     * percentage next to an old remaining time.
     */
    private volatile double completedPercent;
    private volatile long remainingMilliseconds;

    public double getCompletedPercent()
    {
        return completedPercent;
    }

    public void setCompletedPercent(double completedPercent)
    {
        this.completedPercent = completedPercent;
    }

    public long getRemainingMilliseconds()
    {
        return remainingMilliseconds;
    }

    public void setRemainingMilliseconds(long remainingMilliseconds)
    {
        this.remainingMilliseconds = remainingMilliseconds;
    }
}
