/*
 * Makes threads that share one priority, daemon flag and optional group, named with a prefix and
 * an atomic counter starting at 1. The shorter constructors chain to the full one, defaulting to
 * the name "PriorityThread", non-daemon threads and a null group.
 */
package onyx.framework.concurrency;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes threads of one priority, named "<name>-<n>", optionally daemon threads and optionally
 * in one thread group.
 */
public class PriorityThreadFactory implements ThreadFactory {
    private final int priority;
    private final String name;
    private final boolean daemon;
    private final ThreadGroup group;
    private final AtomicInteger count = new AtomicInteger();

    public PriorityThreadFactory(int priority) {
        this(priority, "PriorityThread", false);
    }

    public PriorityThreadFactory(int priority, String name) {
        this(priority, name, false);
    }

    public PriorityThreadFactory(int priority, String name, boolean daemon) {
        this(priority, name, daemon, null);
    }

    public PriorityThreadFactory(int priority, String name, boolean daemon, ThreadGroup group) {
        this.priority = priority;
        this.name = name;
        this.daemon = daemon;
        this.group = group;
    }

    @Override
    public Thread newThread(Runnable r) {
        // With a null group, Thread picks the group, normally that of the creating thread.
        Thread thread = new Thread(group, r, name + "-" + count.incrementAndGet());
        // The priority is lowered to the group's maximum if it is higher.
        thread.setPriority(priority);
        thread.setDaemon(daemon);
        return thread;
    }
}
