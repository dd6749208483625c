/*
 * Shows a copy-or-move prompt for dragged medias as two mutually exclusive radio buttons, with the
 * wording picked by the media count, and reports the outcome through getState once the dialog
 * closes. The state field starts as COPY, matching the preselected copy button. Cancel overwrites
 * it with CANCEL, while accept only closes the dialog and leaves the held value, so callers read
 * getState after the dialog is dismissed.
 */
package onyx.mediamanager.steps;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.WindowConstants;

import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;

/** 
 * Dialog for selecting to copy or move medias when drag and dropping medias
 */
class ViewMediaLibraryStep$DragPromptDialog extends BasicDialog implements BasicDialog.DialogListener {
  public static final int COPY = 0;
  public static final int MOVE = 1;
  public static final int CANCEL = 2;
  
  /**
   * Starts as COPY so that it agrees with the copy button, which is selected by default before any
   * user action.
   */
  int state = COPY;
  
  // Creates a prompt dialog, "mediaCount" selects the wording
  // for a single media or for multiple medias
  public ViewMediaLibraryStep$DragPromptDialog(Component parent, boolean modal,
      int mediaCount) {
    super(parent, modal);
    this.setAcceptVisible(true);
    this.setCancelVisible(true);
    // With the close operation set to do nothing, leaving the dialog goes through the accept and
    // cancel buttons, which set or keep the state.
    this.setCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    this.setDefaultButton(0);
    this.setDisposeOnAction(true);
    this.setIconsOnButtons(false);
    this.setTitle(ViewMediaLibraryStep.getString("copy_move_medias"));
    this.setListener(this);
    
    JPanel pane = new JPanel();

    // arranges radio buttons vertically
    pane.setLayout(new BoxLayout(pane, BoxLayout.Y_AXIS));
    pane.setBorder(BorderFactory.createEmptyBorder(15, 15, 10, 15));
    
    JRadioButton copyButton = new JRadioButton();
    copyButton.setFocusable(false);
    copyButton.setSelected(true);
    copyButton.addActionListener(new ViewMediaLibraryStep$DragPromptDialog$1(this));
    pane.add(copyButton);
    
    JRadioButton moveButton = new JRadioButton();
    moveButton.setFocusable(false);
    moveButton.addActionListener(new ViewMediaLibraryStep$DragPromptDialog$2(this));
    
    pane.add(moveButton);
    
    // Grouping the buttons makes the selection exclusive, so exactly one of copy or move is shown
    // as chosen.
    ButtonGroup buttonGroup = new ButtonGroup();
    buttonGroup.add(copyButton);
    buttonGroup.add(moveButton);
    
    // set the right text, depending on how many items are being moved
    if(mediaCount == 1) {
      copyButton.setText(ViewMediaLibraryStep.getString("copy_one_media"));
      moveButton.setText(ViewMediaLibraryStep.getString("move_one_media"));
    }
    else {
      copyButton.setText(ViewMediaLibraryStep.getString("copy_multiple_medias"));
      moveButton.setText(ViewMediaLibraryStep.getString("move_multiple_medias"));
    }
    this.setView(pane);
  }
  
  public int getState() {
    return state;
  }

  public void accept() {
    // The state is left as it is here, so accepting without touching the buttons reports COPY.
    dispose();
  }

  public void cancel() {
    // Reports CANCEL no matter which radio button is currently selected.
    state = CANCEL;
    dispose();
  }

  public void help() {
    
  }
}
