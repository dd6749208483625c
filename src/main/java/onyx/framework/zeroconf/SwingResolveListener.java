/*
 * Wraps a DNS-SD resolve listener so that each callback, from whatever thread calls it, is queued
 * with SwingUtilities.invokeLater and then passed unchanged to the wrapped listener on the Swing
 * event thread.
 */
package onyx.framework.zeroconf;

import javax.swing.SwingUtilities;

import com.apple.dnssd.DNSSDService;
import com.apple.dnssd.ResolveListener;
import com.apple.dnssd.TXTRecord;

/**
 * Passes resolve callbacks on to another listener on the Swing event thread.
 */
public class SwingResolveListener implements ResolveListener
{
    private final ResolveListener listener;

    public SwingResolveListener(ResolveListener listener)
    {
        this.listener = listener;
    }

    public void serviceResolved(final DNSSDService resolver, final int flags, final int ifIndex,
        final String fullName, final String hostName, final int port, final TXTRecord txtRecord)
    {
        // invokeLater returns at once, so the calling thread is not held up; the final parameters
        // are captured by the Runnable.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                listener.serviceResolved(resolver, flags, ifIndex, fullName, hostName, port, txtRecord);
            }
        });
    }

    public void operationFailed(final DNSSDService service, final int errorCode)
    {
        // Queued the same way as serviceResolved, so the wrapped listener receives both kinds of
        // callback in the order they were posted.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                listener.operationFailed(service, errorCode);
            }
        });
    }
}
