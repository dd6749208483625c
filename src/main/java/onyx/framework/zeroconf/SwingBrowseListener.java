/*
 * Wraps a BrowseListener so that each of its three callbacks runs on the Swing event thread. Every
 * method posts a Runnable with SwingUtilities.invokeLater and returns at once, without waiting for
 * the wrapped listener.
 */
package onyx.framework.zeroconf;

import javax.swing.SwingUtilities;

import com.apple.dnssd.BrowseListener;
import com.apple.dnssd.DNSSDService;

/**
 * Passes browse callbacks on to another listener on the Swing event thread.
 */
public class SwingBrowseListener implements BrowseListener
{
    /**
     * The listener the callbacks are handed to. It is only ever called from Runnables posted to
     * the event thread.
     */
    private final BrowseListener listener;

    public SwingBrowseListener(BrowseListener listener)
    {
        this.listener = listener;
    }

    public void serviceFound(final DNSSDService browser, final int flags, final int ifIndex,
        final String serviceName, final String regType, final String domain)
    {
        // The arguments are final so the Runnable can capture them. invokeLater runs posted tasks
        // in the order they were posted, so found and lost events reach the listener in the order
        // they arrived.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                listener.serviceFound(browser, flags, ifIndex, serviceName, regType, domain);
            }
        });
    }

    public void serviceLost(final DNSSDService browser, final int flags, final int ifIndex,
        final String serviceName, final String regType, final String domain)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                listener.serviceLost(browser, flags, ifIndex, serviceName, regType, domain);
            }
        });
    }

    public void operationFailed(final DNSSDService service, final int errorCode)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                listener.operationFailed(service, errorCode);
            }
        });
    }
}
