package onyx.mediamanager.steps;

import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.printer.WorkflowPrinter;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.mediamanager.workflow.WorkflowLoader;
import onyx.printer.IPrinter;

/**
 * Loads the printer's edit media workflow as a temporary workflow and shows it until it closes;
 * EditMediaStep$2 removes it again.
 */
class EditMediaStep$1
implements IWorkMessage
{
    final EditMediaStep step;

    EditMediaStep$1(EditMediaStep step)
    {
        this.step = step;
    }

    public void performWork(Worker worker)
    {
        // With any other printer, or none, tempWorkflow is left as it was.
        IPrinter printer = MediaManagerApp.getActivePrinter();
        // Only a printer that holds workflows can run one.
        if (printer instanceof WorkflowPrinter)
        {
            // tempWorkflow is overwritten even by a null load, which clears any earlier workflow.
            step.tempWorkflow = WorkflowLoader.load((WorkflowPrinter) printer, CustomWorkflow.WorkflowType.EDIT_MEDIA);
            if (step.tempWorkflow != null)
            {
                step.tempWorkflow.displayUI(null, null);
            }
        }
    }
}
