package onyx.mediamanager.steps;

import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.printer.WorkflowPrinter;
import onyx.mediamanager.updates.MediaGroupUpdateManager;
import onyx.mediamanager.updates.MediaUpdateManager;
import onyx.mediamanager.workflow.CustomNewMediaWorkflow;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.mediamanager.workflow.WorkflowLoader;
import onyx.printer.IMediaGroup;
import onyx.printer.IPrinter;

// custom add media workflow
  class ViewMediaLibraryStep$6 implements IWorkMessage {
    final IMediaGroup mediaGroup;
    final ViewMediaLibraryStep step;
    
    /**
     * Holds the step whose UI gets locked and refreshed, and the group the new media is to be
     * created in.
     */
    ViewMediaLibraryStep$6(ViewMediaLibraryStep step, IMediaGroup group) {
      this.step = step;
      this.mediaGroup = group;
    }
    
    public void performWork(Worker worker) {
      // The app UI and this step stay locked until the workflow dialog or the error dialog
      // returns; both paths unlock at the end, also when loading or displaying throws.
      MediaManagerApp.setUILocked(true);
      step.enableUI(false);
      try {
      CustomWorkflow workflow = null;
      
      IPrinter printer = MediaManagerApp.getActivePrinter();
      
      // A workflow is only loaded for a WorkflowPrinter; any other printer, or none, falls through
      // to the load-failed message.
      if((printer != null) && (printer instanceof WorkflowPrinter)) {
        workflow = WorkflowLoader.load((WorkflowPrinter)printer,
            CustomWorkflow.WorkflowType.CREATE_MEDIA);
      }
      
      if(workflow != null) {
        
        // set the right IMediaGroup and IMedia so that the custom workflow knows
        // how to place/assign the new media
        MediaGroupUpdateManager.setMediaGroup(this, mediaGroup);
        // Clearing the media tells the workflow it is creating a new media rather than editing an
        // existing one.
        MediaUpdateManager.setMedia(this, null);
        
        if(workflow instanceof CustomNewMediaWorkflow) {
          ((CustomNewMediaWorkflow) workflow).setMediaGroup(mediaGroup);
        }

        workflow.displayUI(null, StepUtils.getString("create_new_media"));
      }
      else {
        String title = StepUtils.getString("workflow_load_failed");
        MessageDialog dialog = new MessageDialog(title, "", MessageDialog.ERROR_MESSAGE, true, false);
        dialog.showDialog(true);
      }
      } finally {
        MediaManagerApp.setUILocked(false);
        step.enableUI(true);
      }
      // Repaints the tree so media created by the workflow show up.
      step.mediaTree.updateUI();
    }
  }
