/*
 * Swing action whose actionPerformed has an empty body, so triggering it has no effect.
 */
package onyx.cutserver;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class NoOpAction extends AbstractAction {
    public final void actionPerformed(ActionEvent ae) {

    }
}
