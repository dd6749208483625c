/*
 * Asks for a new name for a media group, media or mode, and validates it against its siblings
 * before closing. The dialog does not close on its own: accept disposes it only when the name is
 * usable or unchanged. Otherwise it shows an error and reselects the text, so the user can retry.
 * After it closes, callers check okPressed and getValidatedName, which returns the trimmed name or
 * null when cancelled, unchanged or invalid. In copy mode the node itself counts as a sibling, so
 * a copy may not keep its original name.
 */
package onyx.mediamanager.steps;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.textfields.FileNameTextField;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.mediamanager.MediaManagerApp;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;

/** 
 * Dialog for setting a new Media or Group name
 */
class ViewMediaLibraryStep$NewNameDialog extends BasicDialog implements BasicDialog.DialogListener {
  FileNameTextField textField;
  private Object node;
  private boolean valid = true;
  private boolean okPressed = false;
  private String originalName;
  private boolean copy;
  
  final ViewMediaLibraryStep step;
  
  public ViewMediaLibraryStep$NewNameDialog(ViewMediaLibraryStep step, Object node, String title, String message, 
      boolean copy)
  {
    super(step.stepUI, true);
    this.step = step;
    this.node = node;
    this.copy = copy;
    // Length limits are 20 for groups, 57 for medias and 80 for modes; for any other node type the
    // limit stays 0 and the original name stays null.
    int maxChar = 0;
    if(node instanceof IMediaGroup) {
      originalName = ((IMediaGroup)node).getName();
      maxChar = 20;
    }
    else if(node instanceof IMedia) {
      originalName = ((IMedia)node).getName();
      maxChar = 57;
    }
    else if(node instanceof IMode) {
      originalName = ((IMode)node).getName();
      maxChar = 80;
    }
    
    textField = new FileNameTextField(originalName, 30, maxChar);
    textField.addActionListener(this);
    
    textField.getDocument().addDocumentListener(new ViewMediaLibraryStep$NewNameDialog$Listener(this));
    
    textField.grabFocus();
    textField.selectAll();
    textField.setAlignmentX(Component.LEFT_ALIGNMENT);

    JPanel nameView = new JPanel();
    nameView.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    nameView.setLayout(new StackedBorderLayout(5, 3));
    
    JLabel label = new JLabel(message);
    label.setAlignmentX(Component.LEFT_ALIGNMENT);
    nameView.add(label, "North");
    nameView.add(textField, "North");
    
    // rename media group/media dialog
    this.setTitle(title);
    this.setIconsOnButtons(false);
    this.setAcceptVisible(true);
    this.setCancelVisible(true);
    this.setDefaultButton(0);
    // The dialog stays open after a button press, so an invalid name can be corrected in place;
    // accept and cancel call dispose themselves.
    this.setDisposeOnAction(false);
    this.setListener(this);
    this.setView(nameView);
  }
  
  public boolean okPressed() {
    return okPressed;
  }
  
  /**
   * Null means no usable name, whether from cancel, an unchanged name or a duplicate.
   */
  public String getValidatedName() {
    if(valid) {
      return textField.getText().trim();
    }
    else {
      return null;
    }
  }

  public void actionPerformed(ActionEvent e) {
    // Pressing Enter in the text field runs the same validation as the accept button.
    if(e.getSource().equals(textField)) {
      accept();
    }
    else {
      super.actionPerformed(e);
    }
  }
  
  public void accept() {
    // Set before validation, so it is true even when the name is later rejected.
    okPressed = true;
    
    // there are several conditions we need to check 
    // first, if this is the same as the original name, just cancel this operation
    // second, if the name already exists, the name is an illegal name
    String newName = textField.getText().trim();
    valid = true;
    
    // The unchanged check is case-sensitive, but the duplicate checks below ignore case, so
    // renaming "Paper" to "paper" passes here and is only tested against the other groups.
    if(copy == false && (newName.compareTo(originalName) == 0)){ // there has been no name change
      valid = false;
      dispose();
      return;
    }
    
    else if(node instanceof IMediaGroup) {
      Collection<IMediaGroup> mediaGroups = MediaManagerApp.getActivePrinter().getMediaGroups();
      for(IMediaGroup mediaGroup : mediaGroups) {
        // When renaming, the group itself is skipped. When copying it is not, so copying "Paper"
        // as "Paper" collides with itself.
        if((copy || !mediaGroup.equals((IMediaGroup)node)) &&
        		mediaGroup.getName().compareToIgnoreCase(newName) == 0){
          valid = false;
          break;
        }
      }
      
      // special scenario, "_Ungrouped_" cannot be a name a group we create
      if(newName.equalsIgnoreCase("_Ungrouped_")) {
        valid = false;
      }
    }
    else if(node instanceof IMedia) {
      // Medias only need unique names within their own group's editable medias.
      Collection<IMedia> mList = ((IMedia)node).getMediaGroup().getEditableMedias(false);
      for(IMedia media : mList) {
        if ((!copy && media.equals((IMedia)node)))
            continue;
        
        if(media.getName().compareToIgnoreCase(newName) == 0){
          valid = false;
          break;
        }
      }
    }
    else if(node instanceof IMode) {
      // Modes only need unique names among the editable modes of their parent media.
      Collection<IMode> mList = ((IMode)node).getMedia().getEditableModes(false);
      for(IMode mode : mList) {
        if((!copy && mode.equals((IMode)node)))
          continue;
        if(mode.getName().compareToIgnoreCase(newName) == 0){ 
          valid = false;
          break;
        }
      }
    }
    
    if(valid){
      dispose();
      return;
    }
    
    if(valid == false)
    {
      MessageDialog dialog = new MessageDialog(
          ViewMediaLibraryStep.getString("name_already_exists"), 
          ViewMediaLibraryStep.getString("invalid_name"), 0, true, false);
      dialog.showDialog(true);
      // The dialog remains open with the text selected, ready for another attempt.
      this.textField.selectAll();
    }
  }

  public void cancel() {
    // Clearing valid makes getValidatedName return null after a cancel.
    valid = false;
    dispose();
  }

  public void help() {
    
  }
}
