/*
 * Drives rip objects with no RIP engine behind them. The first test runs a RIPWorker on the
 * calling thread and watches an IRipable proxy for progress and an anonymous RIPProvider subclass
 * for completions. The second cancels, then requests a rip and reads the provider's state only
 * through ActiveObjectDelegate's synchronous queue. The third checks that a timed get on a
 * RipManagerFutureTask gives up instead of blocking.
 */
package onyx.core.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import onyx.core.requests.RipServiceRequest;
import onyx.framework.activeobject.ActiveObjectDelegate;

import org.junit.jupiter.api.Test;

/**
 * Runs preview rip requests through RipObject and the RIP stand-in of the native library OnxJNI
 * (stubs/native): there is no RIP engine, so the rip cannot start, and the request still
 * completes with an idle status and the provider told. Also waits on a rip task that never runs.
 */
class NativeRipStandInTest
{
    @Test
    void previewRipCompletesWithoutAnEngine()
    {
        List<RipStatus> progress = new ArrayList<RipStatus>();
        // Every call on this proxy returns null; only setRipProgress is recorded, in call order,
        // so the last entry is the final status.
        IRipable ripable = (IRipable) Proxy.newProxyInstance(IRipable.class.getClassLoader(),
            new Class<?>[] { IRipable.class }, (proxy, method, args) -> {
                if (method.getName().equals("setRipProgress"))
                {
                    progress.add((RipStatus) args[0]);
                }
                return null;
            });
        List<RIPService> completed = new ArrayList<RIPService>();
        // Overriding ripComplete records which service the provider was told had finished.
        RIPProvider provider = new RIPProvider(RIPProvider.RIPType.RIP_PREVIEW, 1)
        {
            @Override
            public void ripComplete(RIPService service)
            {
                completed.add(service);
            }
        };
        RipServiceRequest request = new RipServiceRequest(ripable, "preview", RipServiceRequest.RipType.PREVIEW, null);
        RIPService service = new RIPService(ripable, provider, request);

        // performWork(null) runs on this thread, so the assertions below need no wait.
        new RIPWorker(service, request, true).performWork(null);

        assertEquals(1, completed.size());
        assertSame(service, completed.get(0));
        // The final status must equal a freshly built RipStatus, the idle one.
        assertEquals(new RipStatus(), progress.get(progress.size() - 1));
    }

    @Test
    void ripsRequestedAfterACancelFinishTheirRun() throws InterruptedException
    {
        IRipable ripable = (IRipable) Proxy.newProxyInstance(IRipable.class.getClassLoader(),
            new Class<?>[] { IRipable.class }, (proxy, method, args) -> null);
        RIPProvider provider = new RIPProvider(RIPProvider.RIPType.RIP_PREVIEW, 1);
        provider.cancelAll();
        provider.requestRip(new RipServiceRequest(ripable, "preview", RipServiceRequest.RipType.PREVIEW, null));

        // the provider's state is read on its own thread, after the calls queued before
        boolean[] idle = new boolean[1];
        // Polls for up to 20 s: each round sleeps 50 ms, then reads isRipping on the delegate's
        // thread; the assertion after the loop reports a timeout.
        long end = System.currentTimeMillis() + 20000;
        while (!idle[0] && System.currentTimeMillis() < end)
        {
            Thread.sleep(50);
            ActiveObjectDelegate.getActiveDelegate().queueSynchronousMethod(() -> idle[0] = !provider.isRipping());
        }

        assertTrue(idle[0]);
        boolean[] done = new boolean[1];
        // doneRipping is read on the delegate's thread too, after the idle read above.
        ActiveObjectDelegate.getActiveDelegate().queueSynchronousMethod(() -> done[0] = provider.doneRipping);
        assertTrue(done[0]);
    }

    @Test
    void timedGetOfARipStillRunningTimesOut()
    {
        IRipService service = (IRipService) Proxy.newProxyInstance(IRipService.class.getClassLoader(),
            new Class<?>[] { IRipService.class }, (proxy, method, args) -> null);
        // Nothing ever completes this task, so a 50 ms get must throw TimeoutException.
        RipManagerFutureTask task = new RipManagerFutureTask(null, service, null);

        assertThrows(TimeoutException.class, () -> task.get(50, TimeUnit.MILLISECONDS));
    }
}
