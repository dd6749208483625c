package onyx.core.cutservice;

/**
 * A way of carrying out a cut request (through a cutter driver, as an XML file, ...).
 */
public interface ICutServicePlugin
{
    /**
     * Carries out the request, reporting progress and errors to the listener.
     * @return true when the cut was sent.
     */
    public boolean doCut(CutRequest request, ICutStatusListener listener);

    /**
     * Asks a running doCut to stop.
     */
    public void cancelCut();
}
