package onyx.mediamanager.steps;

import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;

/**
 * Work handed to a Worker as one execute call; its result is not used.
 */
abstract class Executive implements IWorkMessage
{
    protected abstract Object execute();

    public void performWork(Worker worker)
    {
        // The return value is dropped, so work that needs a result must pass it on itself.
        execute();
    }
}
