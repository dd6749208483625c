package onyx.mediamanager.workflow;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing a workflow's window stops the workflow, as the Stop button does (asking whether to save
 * the session).
 */
public class WorkflowWizardCloseListener extends WindowAdapter
{
	private final CustomWorkflow workflow;

	public WorkflowWizardCloseListener (CustomWorkflow workflow)
	{
		this.workflow = workflow;
	}

	@Override
	public void windowClosing (WindowEvent e)
	{
		workflow.stopClicked ();
	}
}
