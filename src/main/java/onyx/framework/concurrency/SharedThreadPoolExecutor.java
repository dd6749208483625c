package onyx.framework.concurrency;

import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A thread pool shared by many owners (e.g. the tiles of a layout). A task can replace the
 * owner's task of the same kind that is still waiting, so repeated requests collapse into one.
 */
public class SharedThreadPoolExecutor extends ThreadPoolExecutor {

    public SharedThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit) {
        // With an unbounded queue, threads beyond corePoolSize are never made, since the pool
        // grows only when the queue is full. Daemon threads don't keep the JVM running.
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, new LinkedBlockingQueue<Runnable>(),
                new PriorityThreadFactory(Thread.NORM_PRIORITY, "SharedPool", true));
    }

    /**
     * @param owner the object the task works for
     * @param task the work
     * @param replacePending true to drop the owner's waiting task of the same class first
     */
    public void submitRunnable(Object owner, Runnable task, boolean replacePending) {
        if (replacePending) {
            Iterator<Runnable> it = getQueue().iterator();
            while (it.hasNext()) {
                Runnable queued = it.next();
                // Only tasks queued through this method are OwnedTask. A match needs the same
                // owner by identity and the exact same task class.
                if (queued instanceof OwnedTask && ((OwnedTask) queued).owner == owner
                        && ((OwnedTask) queued).task.getClass() == task.getClass()) {
                    // Only waiting tasks can be dropped. A task a worker has already taken runs
                    // regardless.
                    it.remove();
                }
            }
        }
        // Wrapped so later calls can find queued tasks by owner and class.
        execute(new OwnedTask(owner, task));
    }

    private static final class OwnedTask implements Runnable {
        final Object owner;
        final Runnable task;

        OwnedTask(Object owner, Runnable task) {
            this.owner = owner;
            this.task = task;
        }

        @Override
        public void run() {
            task.run();
        }
    }
}
