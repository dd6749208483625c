/*
 * Pairs a submitted rip's Future with the source, page numbers and rip type it was started with,
 * so that completion can hand the results back. loadImages blocks on the Future and gives the
 * images to the source. Any exception, including cancellation or interruption, is logged and not
 * rethrown.
 */
package onyx.preflight.job;

import java.util.concurrent.Future;

import onyx.core.process.IRipable;
import onyx.core.process.RipRequest;
import onyx.core.sourceimage.ISourceImage;
import onyx.framework.utils.ErrorLog;

class RipTracker {
    public final IRipable ripable;
    public final int[] pageNums;
    public final Future<ISourceImage[]> ripFuture;
    public final RipRequest.Type ripType;

    public RipTracker(Future<ISourceImage[]> ripFuture, IRipable source,
            int[] pageNums, RipRequest.Type ripType) {
        this.ripFuture = ripFuture;
        ripable = source;
        this.pageNums = pageNums;
        this.ripType = ripType;
    }

    public void loadImages() {
        try {
            ripable.loadRipImages(ripFuture.get(), pageNums, ripType);
        } catch(Exception e) {
            ErrorLog.getInstance().logError(
                    "Could not load Rip Results for " + ripable);
        }
    }
}
