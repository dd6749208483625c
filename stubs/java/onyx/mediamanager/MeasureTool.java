// Stand-in for the colour measuring tool, a program of its own that is not part of this suite.
package onyx.mediamanager;

import onyx.framework.utils.ErrorLog;

/**
 * The measuring tool that the measurement tool page brings up; the tool is not available here,
 * so it only logs that.
 */
public class MeasureTool
{
    /**
     * Brings the measuring tool up; here it only logs that the tool is not available.
     */
    public void boost()
    {
        ErrorLog.getInstance().logWarning("The measuring tool is not available");
    }
}
