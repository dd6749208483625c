package onyx.mediamanager.process;

import java.lang.reflect.Method;

import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.utils.ErrorLog;

/**
 * An active-object message that calls a named method of an object (with the given parameter
 * types and arguments) when the object's thread runs it.
 */
class MethodConsumer implements IActiveMessage
{
    private final Object target;
    private final String methodName;
    private final Class<?>[] types;
    private final Object[] args;

    MethodConsumer(Object target, String methodName, Class<?>[] types, Object[] args)
    {
        this.target = target;
        this.methodName = methodName;
        this.types = types;
        this.args = args;
    }

    public void performAction()
    {
        try
        {
            // getDeclaredMethod finds only methods the target's own class declares, not inherited
            // ones. setAccessible lets private ones be called.
            Method method = target.getClass().getDeclaredMethod(methodName, types);
            method.setAccessible(true);
            method.invoke(target, args);
        }
        catch (Exception e)
        {
            // Any failure is logged and not passed on, including one thrown inside the method.
            ErrorLog.getInstance().logError("Unable to call " + methodName + ": " + e);
        }
    }
}
