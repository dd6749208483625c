/*
 * Runs performOnSwingThread on the Swing event thread during construction, directly when already
 * on it, otherwise blocking in invokeAndWait until it ends, before subclass field initializers
 * run.
 */
package onyx.framework.utils;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

public abstract class SwingExecutor
{
  public SwingExecutor()
  {
    if (SwingUtilities.isEventDispatchThread())
    {
      performOnSwingThread();
      return;
    }
    try
    {
      SwingUtilities.invokeAndWait(new Runnable()
      {
        @Override
        public void run()
        {
          performOnSwingThread();
        }
      });
    }
    catch (InterruptedException e)
    {
    }
    catch (InvocationTargetException e)
    {
      e.printStackTrace();
    }
  }

  public abstract void performOnSwingThread();
}
