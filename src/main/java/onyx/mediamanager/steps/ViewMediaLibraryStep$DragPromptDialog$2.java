/*
 * Listener of the move radio button: choosing it records MOVE as the dialog's drag choice.
 */
package onyx.mediamanager.steps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The radio button that makes the drag a move.
 */
class ViewMediaLibraryStep$DragPromptDialog$2 implements ActionListener {
  final ViewMediaLibraryStep$DragPromptDialog dialog;

  ViewMediaLibraryStep$DragPromptDialog$2(ViewMediaLibraryStep$DragPromptDialog dialog) {
    this.dialog = dialog;
  }

  public void actionPerformed(ActionEvent e) {
    // The copy button's listener writes the same field, so the last click wins.
    dialog.state = ViewMediaLibraryStep$DragPromptDialog.MOVE;
  }
}
