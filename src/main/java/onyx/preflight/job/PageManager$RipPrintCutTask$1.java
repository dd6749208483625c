/*
 * Listens to one ripable in a batch, stores its latest status in a map shared across the batch,
 * and then recomputes the combined progress of every rip. From that total it sends the page
 * manager either a processing status or an error status.
 */
package onyx.preflight.job;

import java.util.concurrent.ConcurrentHashMap;

import onyx.core.process.IRipable;
import onyx.core.process.RipStatus;

class PageManager$RipPrintCutTask$1 implements RipStatus.Listener {
    /**
     * Maps each ripable to its latest RipStatus; the listeners of the batch share it, so each
     * update sees the others' progress.
     */
    final ConcurrentHashMap statusMap;
    final IRipable ripable;
    final IRipable[] rips;
    final RipPrintCutTask task;

    @Override
    public void ripComplete() {
        
    }
    
    PageManager$RipPrintCutTask$1(RipPrintCutTask paramRipPrintCutTask, ConcurrentHashMap paramConcurrentHashMap, IRipable paramIRipable, IRipable[] paramArrayOfIRipable) {
        this.task = paramRipPrintCutTask;
        this.statusMap = paramConcurrentHashMap;
        this.ripable = paramIRipable;
        this.rips = paramArrayOfIRipable;
    }

    /**
     * This is the RipStatus listener that will get called when the state of the rip progress changes
     * @param newStatus a new ripstatus
     */
    public void ripStatusUpdated(RipStatus newStatus) {
        this.statusMap.put(this.ripable, newStatus);
        float totalProgress = 0.0F;
        RipStatus rs;
        RipStatus errorStatus = newStatus.state.equals(RipStatus.State.ERROR) ? newStatus : null;
        for (IRipable ripable : this.rips) {
            // Every entry of rips must already have a status in the map, because rs is read
            // without a null check.
            rs = (RipStatus)this.statusMap.get(ripable);
            if (errorStatus == null && rs.state.equals(RipStatus.State.ERROR))
                errorStatus = rs;
            // A vector rip counts interpretation as the first half of its progress and every later
            // state as the second half: INTERPRETING at 0.6 adds 0.3, any other state at 0.6 adds
            // 0.8.
            if (ripable.isVector()) {
                if (rs.state.equals(RipStatus.State.INTERPRETING))
                    totalProgress += rs.progress / 2.0F;
                else
                    totalProgress += 0.5F + rs.progress / 2.0F;
            }
            else {
                totalProgress += rs.progress;
            }
        }
        // The total is averaged over all rips and clamped to 0..1; for example, a raster rip at
        // 0.4 and a vector rip interpreting at 0.6 give (0.4 + 0.3) / 2 = 0.35.
        float progress = Math.min(1.0F, Math.max(0.0F, totalProgress / this.rips.length));
        // An error in any rip marks the whole batch as failed, showing the new status's message if
        // it is the error, otherwise the first error found in rips order; without an error, the
        // new status's message is shown.
        if (errorStatus != null)
            this.task.pageManager.setPrintCutStatus(new PrintCutStatus(PrintCutStatus.State.ERROR_WITH_MSG, progress, errorStatus.message));
        else
            this.task.pageManager.setPrintCutStatus(new PrintCutStatus(PrintCutStatus.State.PROCESSING, progress, newStatus.message));
    }
}
