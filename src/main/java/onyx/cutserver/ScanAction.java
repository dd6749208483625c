/*
 * Swing action tied to one CutJob; triggering it calls that job's showScanDialog.
 */
package onyx.cutserver;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ScanAction extends AbstractAction {
    final CutJob job;

    ScanAction(CutJob job) {
        this.job = job;
    }

    public final void actionPerformed(ActionEvent ae) {
        job.showScanDialog();
    }
}
