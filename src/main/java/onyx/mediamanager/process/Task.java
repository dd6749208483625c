package onyx.mediamanager.process;

import java.lang.reflect.Method;

import onyx.framework.activeobject.IExecutable;
import onyx.framework.utils.ErrorLog;

/**
 * Work for a Worker: calls the named one-argument method that a subclass declares, with the
 * given object.
 */
class Task implements IExecutable
{
    private final Object target;
    private final String methodName;

    Task(Object target, String methodName)
    {
        this.target = target;
        this.methodName = methodName;
    }

    public void execute()
    {
        try
        {
            // getMethod finds only public methods taking exactly Object. The method runs on this
            // task, and target is passed as its argument.
            Method method = getClass().getMethod(methodName, Object.class);
            method.setAccessible(true);
            method.invoke(this, target);
        }
        catch (Exception e)
        {
            // Failures are logged and not rethrown to the worker.
            ErrorLog.getInstance().logError("Unable to run task " + methodName + ": " + e);
        }
    }
}
