package onyx.dashboard.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs a CleanupThread on a schedule, so preview images of jobs that left the queues are removed.
 */
public class PreviewCleanup
{
	private final long periodMinutes;
	private ScheduledExecutorService service;

	public PreviewCleanup(long periodMinutes)
	{
		this.periodMinutes = periodMinutes;
	}

	public synchronized void start()
	{
		// A second start while running is ignored rather than scheduling a second task.
		if (service != null)
			return;
		service = Executors.newSingleThreadScheduledExecutor();
		// The first run waits a full period; periodMinutes must be positive or scheduling throws.
		service.scheduleWithFixedDelay(new CleanupThread(this), periodMinutes, periodMinutes, TimeUnit.MINUTES);
	}

	public synchronized void stop()
	{
		if (service == null)
			return;
		// Interrupts a cleanup in progress; a later start makes a fresh executor.
		service.shutdownNow();
		service = null;
	}
}
