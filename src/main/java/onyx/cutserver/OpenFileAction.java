/*
 * Swing action tied to one CutJob; triggering it calls that job's showOpenFileDialog.
 */
package onyx.cutserver;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class OpenFileAction extends AbstractAction {
    final CutJob job;

    OpenFileAction(CutJob job) {
        this.job = job;
    }

    public final void actionPerformed(ActionEvent ae) {
        job.showOpenFileDialog();
    }
}
