package onyx.mediamanager.process;

import onyx.framework.activeobject.IResponse;

/**
 * The response given to a printable image's preparation: when the preparation responds, the
 * listener is told it succeeded.
 */
public abstract class ProcessListener implements IResponse
{
    public void respond()
    {
        // Responding always reports success. No failure or message ever comes through respond.
        processResult(ProcessState.SUCCESS, null);
    }

    public abstract void processResult(ProcessState state, String message);
}
