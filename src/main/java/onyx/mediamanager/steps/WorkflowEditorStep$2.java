package onyx.mediamanager.steps;

import java.awt.Cursor;

import onyx.framework.activeobject.IResponse;
import onyx.mediamanager.wizard.StepState;

/**
 * Runs when the workflow editor has closed: the wait cursor goes and the parent step is told
 * this modal step is done.
 */
class WorkflowEditorStep$2
implements IResponse
{
    final WorkflowEditorStep step;

    WorkflowEditorStep$2(WorkflowEditorStep step)
    {
        this.step = step;
    }

    public void respond()
    {
        step.stepUI.setCursor(Cursor.getDefaultCursor());
        // The editor is not kept; the next run makes a new one.
        step.ww = null;
        // A step with no parent only gets its cursor back.
        if (step.parentStep != null)
        {
            step.parentStep.setSubstepState(step, StepState.COMPLETED);
        }
    }
}
