package onyx.preflight.job;

import onyx.core.printer.PrinterSettings;
import onyx.core.process.IRipable;
import onyx.core.process.RipRequest;

/**
 * Loads the results of a finished rip on the manager's thread pool. A finished stub rip is followed by a
 * preview rip; a finished preview rip is removed from the pending list.
 */
class RipCompletionTask implements Runnable {
    final PreviewRipManager manager;
    final IRipable source;
    final PrinterSettings settings;

    RipCompletionTask(PreviewRipManager manager, IRipable source, PrinterSettings settings) {
        this.manager = manager;
        this.source = source;
        this.settings = settings;
    }

    @Override
    public void run() {
        // A missing tracker means the rip was cancelled or replaced by a reload, so its results
        // are dropped.
        RipTracker tracker = manager.ripTrackerMap.get(source);
        if (tracker != null) {
            tracker.loadImages();
            // After a stub rip the source stays pending, and its next completion loads the
            // preview.
            if(tracker.ripType.equals(RipRequest.Type.STUB))
                manager.startPreviewRip(source, settings);
            else {
                manager.ripTrackerMap.remove(source);
                manager.pendingRipables.remove(source);
                manager.proxyManager.updateProxies();
            }
        }
    }
}
