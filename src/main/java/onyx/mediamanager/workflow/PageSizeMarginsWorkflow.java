/*
 * Runs a one-step wizard for editing a media's page size and margins. The constructor queues the
 * single edit step. displayUI builds the dialog, makes it the wizard manager and shows that step,
 * and the wizard callbacks then handle navigation, finishing and stopping. The dialog field set in
 * displayUI is shared by stopClicked and dispose, so displayUI has to run before either of them.
 * Finishing saves pending changes before closing, and stopping may ask whether to save, discard or
 * keep working.
 */
package onyx.mediamanager.workflow;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

import onyx.framework.ui.BasicDialog.WindowPosition;
import onyx.framework.ui.OnyxApp;
import onyx.mediamanager.steps.EditPageSizeMarginsStep;
import onyx.mediamanager.wizard.AbstractWizard;
import onyx.mediamanager.wizard.BasicWizardManager;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IMedia;

public class PageSizeMarginsWorkflow extends AbstractWizard {

    /**
     * Set only by displayUI; until then it is null, and dispose does nothing while it is null.
     */
    private BasicWizardManager dlg;

    public PageSizeMarginsWorkflow(IMedia media) {
        steps.add(EditPageSizeMarginsStep.getInstance(this, media));
    }

    public String getName() {
        return getString("edit_page_size_margins_name");
    }

    public void displayUI() {
        dlg = new MediaManagerWizardManager((JFrame) OnyxApp.getOwningFrame(), this);

        this.setWizardManager(dlg);
        dlg.setResizable(true);
        dlg.setTitle(getName());

        // Closing the window runs the same stop logic as the stop action, so the save/discard
        // prompt can appear here too.
        dlg.setWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                stopClicked();
            }
        });

        // With no steps the dialog is configured but never shown.
        if (steps.size() > 0) {
            IStep initial_step = steps.get(0);
            dlg.setCurrentStep(initial_step);
            dlg.setPosition(WindowPosition.CENTERWINDOW);
            dlg.setVisible(true);
        }
    }

    public void stepActivated(IStep step) {
        if (manager instanceof BasicWizardManager) {
            BasicWizardManager bwm = (BasicWizardManager) manager;
            bwm.setNavigationButtons(false, true, false, true);
            // The last enable flag follows the step's state and is on only once the step reports
            // COMPLETED.
            bwm.enableNavigationButtons(true, true, true, step.getState() == StepState.COMPLETED);
        }
    }

    @Override
    public void finishClicked() {
        if (manager == null) {
            return;
        }
        IStep step = manager.getCurrentStep();
        if (step == null) {
            return;
        }

        // A busy step ignores the click entirely: nothing is saved and the dialog stays open.
        if (step.isBusy()) {
            return;
        }

        // A failed save keeps the wizard open. Dependents are updated only after a successful
        // save, and finishClickHandled is asked only when nothing failed; if it returns true, the
        // step has taken over and the dialog is not disposed.
        boolean okay = true;
        if (step.needsSaving()) {
            if (!step.saveChanges()) {
                okay = false;
            } else {
                step.updateDependents(this);
            }
        }

        if (okay && step.finishClickHandled() == false) {
            dispose();
        }
    }

    public int stopClicked() {
        int result = 0;
        // The property defaults to "true", so the prompt shows unless it is set; parseBoolean
        // ignores case and treats every other value as false, which skips the prompt.
        if (Boolean.parseBoolean(OnyxApp.getProperty("ShowSessionClosingMessage",
                "true")) == true) {
            StopSessionDialog dialog = new StopSessionDialog(dlg.getDialog(), getString("stop_session"), getString("save_before_stop"), getString("yes"), getString("no"), getString("cancel"));
            dialog.setVisible(true);
            StopSessionDialog.Selection selection = dialog.getSelection();
            // SAVE takes the superclass stop path, DISCARD closes without saving and returns -1,
            // and CONTINUE (also what closing the prompt yields) leaves the wizard open and
            // returns 0.
            if (selection == StopSessionDialog.Selection.SAVE) {
                result = super.stopClicked();
            } else if (selection == StopSessionDialog.Selection.DISCARD) {
                dispose();
                result = -1;
            }
        } else {
            result = super.stopClicked();
        }
        return result;
    }

    private static String getString(String id) {
        return WorkflowUtils.getString(id);
    }

    private void dispose() {
        if (dlg != null) {
            dlg.cleanupListeners();
            dlg.dispose();
        }
    }
}
