package onyx.mediamanager.steps;

import onyx.framework.activeobject.IResponse;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.printer.WorkflowPrinter;
import onyx.mediamanager.wizard.StepState;

// Since this is a modal workflow, set the parent step's state based on whether there was a click
// on the icon to return to the home step or not
class EditMediaStep$2
implements IResponse
{
    public void respond()
    {
        // Without a parent there is no state to set, but the temporary workflow is still removed
        // below.
        if(step.parentStep != null)
        {
            if(step.tempWorkflow != null && step.tempWorkflow.returnToHomeStep())
            {
                // COMPLETED_HOME tells the parent the user chose to go back to the home step.
                step.parentStep.setSubstepState(step, StepState.COMPLETED_HOME);
            }
            else
            {
                step.parentStep.setSubstepState(step, StepState.COMPLETED);
            }
        }

        // Remove the temp workflow from the printer
        if(step.tempWorkflow != null)
        {
            // The cast assumes the active printer is a WorkflowPrinter; a null printer skips only
            // the removal.
            WorkflowPrinter printer = (WorkflowPrinter)MediaManagerApp.getActivePrinter();
            if(printer != null)
            {
                printer.removeWorkflow(step.tempWorkflow);
            }

            // Cleared even with no printer, so the next run starts without a leftover workflow.
            step.tempWorkflow = null;
        }
    }

    final EditMediaStep step;

    EditMediaStep$2(EditMediaStep editmediastep)
    {
        step = editmediastep;
    }
}
