package onyx.mediamanager.steps;

import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.mediamanager.editor.WorkflowWizard;

/**
 * Opens the workflow editor and waits until it is closed.
 */
class WorkflowEditorStep$1
implements IWorkMessage
{
    final WorkflowEditorStep step;

    WorkflowEditorStep$1(WorkflowEditorStep step)
    {
        this.step = step;
    }

    public void performWork(Worker worker)
    {
        // A new editor is made on every run; step.ww holds it while it is open, and the response
        // clears it.
        step.ww = new WorkflowWizard();
        step.ww.displayUI();
    }
}
