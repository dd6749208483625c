package onyx.core.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import onyx.core.requests.RipServiceRequest;

import org.junit.jupiter.api.Test;

/**
 * Runs a preview rip request through RipObject and the RIP stand-in of the native library OnxJNI
 * (stubs/native): there is no RIP engine, so the rip cannot start, and the request still
 * completes with an idle status and the provider told.
 */
class NativeRipStandInTest
{
    @Test
    void previewRipCompletesWithoutAnEngine()
    {
        List<RipStatus> progress = new ArrayList<RipStatus>();
        // A proxy implements IRipable, returns null for every call and records only the statuses
        // passed to setRipProgress.
        IRipable ripable = (IRipable) Proxy.newProxyInstance(IRipable.class.getClassLoader(),
            new Class<?>[] { IRipable.class }, (proxy, method, args) -> {
                if (method.getName().equals("setRipProgress"))
                {
                    progress.add((RipStatus) args[0]);
                }
                return null;
            });
        List<RIPService> completed = new ArrayList<RIPService>();
        // Overriding ripComplete records that the provider was told, and by which service.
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

        // performWork is called directly, and the assertions below expect the provider to have
        // been told by the time it returns.
        new RIPWorker(service, request, true).performWork(null);

        assertEquals(1, completed.size());
        assertSame(service, completed.get(0));
        // The last progress reported must equal a fresh RipStatus, the idle status.
        assertEquals(new RipStatus(), progress.get(progress.size() - 1));
    }
}
