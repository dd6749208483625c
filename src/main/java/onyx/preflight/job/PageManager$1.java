/*
 * Sets the Swing file chooser's label and button texts from the manager's dialog strings, then
 * shows an image file chooser over the application frame. If the user approves, the chosen files
 * are handed to the manager to create new sources.
 */
package onyx.preflight.job;

import javax.swing.JFileChooser;
import javax.swing.UIManager;

import onyx.core.controls.dialogs.ImageFileChooser;
import onyx.framework.ui.OnyxApp;

class PageManager$1 implements Runnable {
     final PageManager manager;

     PageManager$1(PageManager paramPageManager) {
         this.manager = paramPageManager;
     }

     public void run() {
         // UIManager.put changes global look-and-feel defaults, so these texts must be in place
         // before the chooser is constructed below, because a component reads them when it is
         // created; they also stay set for choosers created later.
         UIManager.put("FileChooser.lookInLabelText", this.manager.getDialogString("look_in"));
         UIManager.put("FileChooser.fileNameLabelText", this.manager.getDialogString("file_name"));
         UIManager.put("FileChooser.filesOfTypeLabelText", this.manager.getDialogString("file_type"));
         UIManager.put("FileChooser.openButtonText", this.manager.getDialogString("open"));
         UIManager.put("FileChooser.cancelButtonText", this.manager.getDialogString("cancel"));
         UIManager.put("FileChooser.openDialogTitleText", this.manager.getDialogString("open"));
        ImageFileChooser jfc = new ImageFileChooser();

         // Only the approve option creates sources; when the dialog is cancelled or closed, no
         // sources are created.
         if (jfc.showOpenDialog(OnyxApp.getOwningFrame()) == JFileChooser.APPROVE_OPTION) {
             this.manager.createNewSources(jfc.getSelectedFiles());
         }
     }
}
