/*
 * Swing action whose handler only prints a fixed undo-accelerator message to standard output.
 */
package onyx.cutserver;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class UndoAction extends AbstractAction {
    public final void actionPerformed(ActionEvent ae) {
        System.out.println("undo accelerator not implemented");
    }
}
