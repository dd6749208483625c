/*
 * Builds a memory monitor's UI, then checks that at least one live MemoryUpdater thread exists and
 * that each one found is a daemon, so none can keep the JVM running.
 */
package onyx.framework.monitoring;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MemoryMonitorTest
{
    @Test
    void updaterThreadDoesNotKeepTheProcessAlive()
    {
        new MemoryMonitor(50).getUI();
        boolean found = false;
        for (Thread thread : Thread.getAllStackTraces().keySet())
        {
            if (thread instanceof MemoryMonitor.MemoryUpdater)
            {
                found = true;
                assertTrue(thread.isDaemon());
            }
        }
        assertTrue(found);
    }
}
